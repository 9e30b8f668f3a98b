/*
 * Base fragment that ties a ViewState to its lifecycle, giving subclasses onViewForeground,
 * onViewBackground and one progress dialog at a time. It also owns an Rx bag and a main-thread
 * Handler, both torn down in onDestroy. onCreate starts the ViewState listening, onResume and
 * onPause move its resumed flag, and onDestroy stops it and hides any progress dialog.
 */
package com.melraro.and.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melraro.and.error.BaseExceptionHandler;
import com.melraro.and.utils.UtilsKt;
import com.melraro.and.widget.MessageProgress;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base fragment. The view is in the foreground while the fragment is resumed and the app is in
 * the foreground; onViewForeground and onViewBackground mark the changes. rxBag is disposed and
 * mainHandler dropped on destroy.
 */
public abstract class QuickFragment extends Fragment implements MessageProgress {

    private final BaseExceptionHandler exceptionHandler = new BaseExceptionHandler();
    private final CompositeDisposable rxBag = new CompositeDisposable();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The method references call the overridable methods, so a subclass's onViewForeground and
     * onViewBackground are the ones that run.
     */
    private final ViewState viewState = new ViewState(this::onViewForeground, this::onViewBackground);

    public BaseExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public CompositeDisposable getRxBag() {
        return rxBag;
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

    @Nullable
    public FragmentManager getFragmentManagerOrNull() {
        // getParentFragmentManager throws when the fragment is not added, so the check returns
        // null instead.
        return isAdded() ? getParentFragmentManager() : null;
    }

    /**
     * Gets the results of the Quick dialogs shown through the child fragment manager.
     */
    public void onQuickDialogResult(String tag, int requestCode, Bundle resultData) {
    }

    public void onViewForeground() {
    }

    public void onViewBackground() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewState.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewState.resume();
    }

    @Override
    public void onPause() {
        // ViewState is paused before super.onPause, so onViewBackground runs while the fragment is
        // still resumed.
        viewState.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        viewState.destroy();
        // A disposed CompositeDisposable also disposes anything added to it later, so
        // subscriptions made after this are dropped at once.
        rxBag.dispose();
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        super.onDestroy();
    }

    @Override
    public void showMessageProgress() {
        showMessageProgress(null, null);
    }

    @Override
    public void showMessageProgress(@Nullable String message) {
        showMessageProgress(message, null);
    }

    @Override
    public void showMessageProgress(@Nullable String message, @Nullable String title) {
        // Skipped when the fragment is detached or its activity is finishing or destroyed, so no
        // dialog is made on a dead window.
        if (isLive()) {
            viewState.showMessageProgress(requireActivity(), message, title);
        }
    }

    @Override
    public void hideMessageProgress() {
        viewState.hideMessageProgress();
    }
}
