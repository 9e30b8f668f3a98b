/*
 * A single process-wide instance that keeps one foreground flag and tells listeners each time the
 * flag changes. bind registers it for activity callbacks, where any activity start sets the flag
 * to foreground. onTrimMemory is not one of those callbacks, so the application has to forward its
 * own onTrimMemory calls for the switch to background to happen. Listeners are called in the order
 * they were added, on the thread that caused the change.
 */
package com.melraro.and;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the app is in the foreground: an activity start brings it there, and the system's
 * TRIM_MEMORY_UI_HIDDEN, once all of its UI is hidden, takes it to the background.
 */
public final class AppForegroundObserver implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onAppForeground();

        void onAppBackground();
    }

    private static final AppForegroundObserver instance = new AppForegroundObserver();

    public static AppForegroundObserver getInstance() {
        return instance;
    }

    private final List<Listener> listeners = new ArrayList<>();
    private boolean foreground;

    private AppForegroundObserver() {
    }

    public void bind(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unbind(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            setForeground(false);
        }
    }

    public boolean isForeground() {
        return foreground;
    }

    public void addListener(Listener listener) {
        // The listener list is guarded by its own lock, so listeners can be added and removed from
        // any thread.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void setForeground(boolean value) {
        // A start while already in the foreground notifies no one, so listeners hear only real
        // changes.
        if (foreground == value) {
            return;
        }
        foreground = value;
        // Listeners are copied under the lock and called outside it, so a callback can add or
        // remove listeners without a ConcurrentModificationException.
        List<Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener listener : copy) {
            if (value) {
                listener.onAppForeground();
            } else {
                listener.onAppBackground();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Runs on every activity start, including moves between activities; setForeground ignores
        // the starts that change nothing.
        setForeground(true);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
