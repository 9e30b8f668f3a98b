/*
 * Tracks two flags: resumed, from the host's lifecycle, and appForeground, from
 * AppForegroundObserver. It runs onViewForeground when both become true and onViewBackground when
 * either is lost while both were true, so each onViewForeground is followed by one
 * onViewBackground. The host must call create, then resume and pause in pairs, then destroy.
 */
package com.melraro.and.app;

import android.content.Context;

import androidx.annotation.Nullable;

import com.melraro.and.AppForegroundObserver;
import com.melraro.and.widget.MessageProgressDialog;

/**
 * What QuickActivity and QuickFragment share: their view is in the foreground while the host is
 * resumed and the app is in the foreground, and they show one MessageProgressDialog at a time.
 */
final class ViewState implements AppForegroundObserver.Listener {
    private final Runnable onViewForeground;
    private final Runnable onViewBackground;
    private MessageProgressDialog messageProgress;
    private boolean resumed;
    private boolean appForeground;

    ViewState(Runnable onViewForeground, Runnable onViewBackground) {
        this.onViewForeground = onViewForeground;
        this.onViewBackground = onViewBackground;
    }

    boolean isResumed() {
        return resumed;
    }

    boolean isAppForeground() {
        return appForeground;
    }

    void create() {
        AppForegroundObserver observer = AppForegroundObserver.getInstance();
        // Read before listening, so a resume that comes before any app event already knows the
        // current state.
        appForeground = observer.isForeground();
        observer.addListener(this);
    }

    void resume() {
        // Set before the callback here and cleared after it in pause, so isResumed reads true
        // inside both callbacks.
        resumed = true;
        if (appForeground) {
            onViewForeground.run();
        }
    }

    void pause() {
        if (appForeground) {
            onViewBackground.run();
        }
        resumed = false;
    }

    void destroy() {
        // Stops listening and dismisses any progress dialog, so the observer no longer calls back
        // into a destroyed host.
        AppForegroundObserver.getInstance().removeListener(this);
        hideMessageProgress();
    }

    @Override
    public void onAppForeground() {
        appForeground = true;
        if (resumed) {
            onViewForeground.run();
        }
    }

    @Override
    public void onAppBackground() {
        appForeground = false;
        if (resumed) {
            onViewBackground.run();
        }
    }

    /**
     * A second call changes the message of the dialog already shown.
     */
    void showMessageProgress(Context context, @Nullable String message, @Nullable String title) {
        // The context is used only when the dialog is first made; later calls reuse that dialog,
        // and the title is set every time, null included.
        if (messageProgress == null) {
            messageProgress = new MessageProgressDialog(context, message);
        } else {
            messageProgress.setMessage(message);
        }
        messageProgress.setTitle(title);
        messageProgress.show();
    }

    void hideMessageProgress() {
        if (messageProgress != null) {
            messageProgress.dismiss();
            messageProgress = null;
        }
    }
}
