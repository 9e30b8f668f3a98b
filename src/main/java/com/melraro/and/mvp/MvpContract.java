/*
 * Contracts between a view and its presenter. The view shows toasts and progress messages and
 * reports its foreground changes to registered listeners. The presenter is started with initialize
 * and stopped with terminate.
 */
package com.melraro.and.mvp;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public interface MvpContract {

    /**
     * Implemented by presenters that need to react when the view enters or leaves the foreground,
     * as MvpPresenter does.
     */
    interface ViewForegroundListener {
        void onViewForeground();

        void onViewBackground();
    }

    interface View {
        void addForegroundListener(ViewForegroundListener listener);

        void removeForegroundListener(ViewForegroundListener listener);

        void showToast(String message);

        void showToast(int messageId);

        void showProgressMsg();

        void showProgressMsg(String message);

        void showProgressMsg(String title, String message);

        void hideProgressMsg();

        /**
         * Resumed, with the app in the foreground.
         */
        boolean isForeground();

        Scheduler getUiScheduler();

        /**
         * The progress message shows while the observable runs.
         */
        <T> Observable<T> withProgressDialog(Observable<T> observable);

        <T> Observable<T> withProgressDialog(Observable<T> observable, String message);

        <T> Observable<T> withProgressDialog(Observable<T> observable, String title, String message);
    }

    interface Presenter {
        void initialize();

        void terminate();
    }
}
