/*
 * Base activity that keeps lifecycle housekeeping in one place. ViewState receives create, resume,
 * pause and destroy in step with the activity, and it calls back onViewForeground and
 * onViewBackground, which subclasses override. onDestroy disposes every Rx subscription added to
 * compositeBag, then clears and drops mainHandler, so later posts must check getMainHandler for
 * null. The message-progress calls go to ViewState, and showing is skipped once the activity is
 * not live.
 */
package com.melraro.and.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melraro.and.error.BaseExceptionHandler;
import com.melraro.and.utils.UtilsKt;
import com.melraro.and.widget.MessageProgress;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.functions.Function0;

/**
 * Base activity. The view is in the foreground while the activity is resumed and the app is in
 * the foreground; onViewForeground and onViewBackground mark the changes. compositeBag is disposed
 * and mainHandler dropped on destroy.
 */
public abstract class QuickActivity extends AppCompatActivity implements MessageProgress {

    private final BaseExceptionHandler exceptionHandler = new BaseExceptionHandler();
    private final CompositeDisposable compositeBag = new CompositeDisposable();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built with references to this activity's own hooks, so the subclass overrides of
     * onViewForeground and onViewBackground are the ones that run.
     */
    private final ViewState viewState = new ViewState(this::onViewForeground, this::onViewBackground);

    public BaseExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public CompositeDisposable getCompositeBag() {
        return compositeBag;
    }

    /**
     * Null once destroyed.
     */
    @Nullable
    public Handler getMainHandler() {
        return mainHandler;
    }

    public boolean getResumed() {
        return viewState.isResumed();
    }

    public boolean getAppForeground() {
        return viewState.isAppForeground();
    }

    public boolean isLive() {
        return UtilsKt.isLive(this);
    }

    public String logTag() {
        return UtilsKt.getClassInstanceName(this);
    }

    public void safeFinish() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Puts a new fragment from the factory into the container, in place of any fragment there.
     */
    public void setContentFragment(@IdRes int containerId, Function0<? extends Fragment> factory) {
        // commit is asynchronous, so the new fragment is not yet in the container when this
        // returns. Committing after the state has been saved throws.
        getSupportFragmentManager().beginTransaction().replace(containerId, factory.invoke()).commit();
    }

    /**
     * Gets the results of the Quick dialogs that this activity shows.
     */
    public void onQuickDialogResult(String tag, int requestCode, Bundle resultData) {
    }

    public void onViewForeground() {
    }

    public void onViewBackground() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewState.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume reaches ViewState after the framework's, while pause reaches it before; ViewState
        // sees the activity as resumed only between the two.
        viewState.resume();
    }

    @Override
    protected void onPause() {
        viewState.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        viewState.destroy();
        compositeBag.dispose();
        // Pending callbacks are removed before the handler is dropped, so nothing already queued
        // runs after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        super.onDestroy();
    }

    @Override
    public void showMessageProgress() {
        // Every overload ends in the three-argument version, passing null for any missing text.
        showMessageProgress(null, null);
    }

    @Override
    public void showMessageProgress(@Nullable String message) {
        showMessageProgress(message, null);
    }

    @Override
    public void showMessageProgress(@Nullable String message, @Nullable String title) {
        // Nothing is shown once the activity is no longer live. hideMessageProgress has no such
        // check.
        if (isLive()) {
            viewState.showMessageProgress(this, message, title);
        }
    }

    @Override
    public void hideMessageProgress() {
        viewState.hideMessageProgress();
    }
}
