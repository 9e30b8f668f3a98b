// Stand-in for FirebaseUI Storage's FirebaseImageLoader (firebase-ui-storage is not served): Glide reads StorageReference images from the local bucket.
package com.firebase.ui.storage.images;

import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @Override
        public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(StorageReference reference, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(reference), new StorageFetcher(reference));
    }

    @Override
    public boolean handles(StorageReference reference) {
        return true;
    }

    /** Runs on Glide's worker thread: resolves the object's file through getDownloadUrl and opens it. */
    private static class StorageFetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;
        private InputStream stream;

        StorageFetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                // The object is opened as a local file at the download URL's path, where
                // FirebaseUI streams it with getStream.
                Uri uri = Tasks.await(reference.getDownloadUrl());
                stream = new FileInputStream(uri.getPath());
                callback.onDataReady(stream);
            } catch (ExecutionException e) {
                callback.onLoadFailed((Exception) e.getCause());
            } catch (IOException | InterruptedException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // Nothing is left to release.
                }
            }
        }

        /**
         * Cancelling does nothing here, so a load that Glide cancels still waits in Tasks.await
         * until the URL resolves; FirebaseUI's fetcher cancels its pending stream task instead.
         */
        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
