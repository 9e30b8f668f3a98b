/*
 * Base presenter that keeps its view and an exception handler. initialize registers it as the
 * view's foreground listener. terminate undoes that, clears its bag and drops the view, after
 * which getView returns null and viewAccessibleDo skips its block.
 */
package com.melraro.and.mvp;

import com.melraro.and.error.BaseExceptionHandler;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Hears its view's foreground changes from initialize until terminate, which also drops the view
 * and disposes compositeBag.
 */
public class MvpPresenter<V extends MvpContract.View> implements MvpContract.Presenter, MvpContract.ViewForegroundListener {

    private V view;
    protected final BaseExceptionHandler exceptionHandler;
    private final CompositeDisposable compositeBag = new CompositeDisposable();

    public MvpPresenter(V view, BaseExceptionHandler exceptionHandler) {
        this.view = view;
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * Null once terminated.
     */
    public V getView() {
        return view;
    }

    public CompositeDisposable getCompositeBag() {
        return compositeBag;
    }

    /**
     * Runs the block only while the presenter still has its view.
     */
    public void viewAccessibleDo(Runnable block) {
        if (view != null) {
            block.run();
        }
    }

    @Override
    public void initialize() {
        if (view != null) {
            // Does nothing after terminate, since the view is null then, so a terminated presenter
            // cannot be started again.
            view.addForegroundListener(this);
        }
    }

    @Override
    public void terminate() {
        if (view != null) {
            view.removeForegroundListener(this);
        }
        // Uses clear rather than dispose: the subscriptions are disposed, but the bag still
        // accepts new ones.
        compositeBag.clear();
        view = null;
    }

    @Override
    public void onViewForeground() {
    }

    @Override
    public void onViewBackground() {
    }
}
