// Stand-in for Firebase Storage's FileDownloadTask (firebase-storage is not served): copies a local bucket object on a worker thread.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * The copy runs in chunks, with a progress event after each one. pause() holds the worker before
 * its next chunk, resume() lets it go on, and cancel() ends the task with ERROR_CANCELED, which
 * reaches failure and cancel listeners. Listeners run on the main thread unless given an executor.
 */
public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    private static final int CHUNK_SIZE = 64 * 1024;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final int RUNNING = 1;
    private static final int PAUSED = 2;
    private static final int SUCCEEDED = 4;
    private static final int FAILED = 8;
    private static final int CANCELED = 16;
    private static final int PROGRESS = 32;
    private static final int COMPLETE = SUCCEEDED | FAILED | CANCELED;

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /** -1 while the object's size is not known. */
        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private interface Call {
        void run(TaskSnapshot snapshot);
    }

    private static final class Entry {
        final int events;
        final Executor executor;
        final Call call;

        Entry(int events, Executor executor, Call call) {
            this.events = events;
            this.executor = executor;
            this.call = call;
        }
    }

    private final List<Entry> listeners = new ArrayList<>();
    private int state = RUNNING;
    private TaskSnapshot snapshot = new TaskSnapshot(0, -1);
    private StorageException exception;

    FileDownloadTask(String path, File source, File destination) {
        Thread worker = new Thread(() -> copy(path, source, destination), "FileDownloadTask");
        worker.setDaemon(true);
        worker.start();
    }

    private void copy(String path, File source, File destination) {
        if (!source.isFile()) {
            end(FAILED, StorageException.objectNotFound(path));
            return;
        }
        long total = source.length();
        long done = 0;
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            while (awaitRunning() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                progress(new TaskSnapshot(done, total));
                // The next chunk waits until the main thread has taken this one's progress event
                // and 10 ms of its clock have passed, so the copy keeps the pace of its listeners
                // and can be paused between chunks.
                CountDownLatch delivered = new CountDownLatch(1);
                MAIN.postDelayed(delivered::countDown, 10);
                delivered.await();
            }
        } catch (IOException | InterruptedException e) {
            end(FAILED, new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
            return;
        }
        synchronized (this) {
            if (!isComplete()) {
                snapshot = new TaskSnapshot(done, total);
                end(SUCCEEDED, null);
            }
        }
    }

    /** Waits while paused; false once the task was cancelled. */
    private synchronized boolean awaitRunning() throws InterruptedException {
        while (state == PAUSED) {
            wait();
        }
        return state == RUNNING;
    }

    private synchronized void progress(TaskSnapshot progress) {
        snapshot = progress;
        fire(PROGRESS);
    }

    private synchronized boolean end(int endState, StorageException error) {
        if ((state & COMPLETE) != 0) {
            return false;
        }
        state = endState;
        exception = error;
        notifyAll();
        fire(endState);
        return true;
    }

    private synchronized void fire(int event) {
        TaskSnapshot current = snapshot;
        for (Entry entry : listeners) {
            if ((entry.events & event) != 0) {
                entry.executor.execute(() -> entry.call.run(current));
            }
        }
    }

    private synchronized FileDownloadTask listen(int events, Executor executor, Call call) {
        listeners.add(new Entry(events, executor, call));
        // A listener added after the end still hears of it, as with any Task.
        if ((events & state & COMPLETE) != 0) {
            TaskSnapshot current = snapshot;
            executor.execute(() -> call.run(current));
        }
        return this;
    }

    public synchronized boolean pause() {
        if (state != RUNNING) {
            return false;
        }
        state = PAUSED;
        fire(PAUSED);
        return true;
    }

    public synchronized boolean resume() {
        if (state != PAUSED) {
            return false;
        }
        state = RUNNING;
        notifyAll();
        return true;
    }

    public boolean cancel() {
        return end(CANCELED, new StorageException(StorageException.ERROR_CANCELED,
                "The operation was cancelled.", null));
    }

    public synchronized boolean isInProgress() {
        return state == RUNNING;
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        return listen(PROGRESS, TaskExecutors.MAIN_THREAD, listener::onProgress);
    }

    public FileDownloadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        return listen(PAUSED, TaskExecutors.MAIN_THREAD, listener::onPaused);
    }

    @Override
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        // The activity is ignored here, so the listener stays registered after the activity stops,
        // while Task removes an activity-scoped listener at that point.
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        return listen(SUCCEEDED, executor, listener::onSuccess);
    }

    @Override
    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @Override
    public FileDownloadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        // The activity is ignored here as well; Task would drop this listener when the activity
        // stops.
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @Override
    public FileDownloadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        return listen(FAILED | CANCELED, executor, snapshot -> listener.onFailure(getException()));
    }

    @Override
    public FileDownloadTask addOnCanceledListener(OnCanceledListener listener) {
        return listen(CANCELED, TaskExecutors.MAIN_THREAD, snapshot -> listener.onCanceled());
    }

    @Override
    public FileDownloadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        return listen(COMPLETE, TaskExecutors.MAIN_THREAD, snapshot -> listener.onComplete(this));
    }

    @Override
    public synchronized boolean isComplete() {
        return (state & COMPLETE) != 0;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return state == SUCCEEDED;
    }

    @Override
    public synchronized boolean isCanceled() {
        return state == CANCELED;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public synchronized TaskSnapshot getResult() {
        if (!isComplete()) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return snapshot;
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        Exception failure = getException();
        if (exceptionType.isInstance(failure)) {
            throw exceptionType.cast(failure);
        }
        return getResult();
    }
}
