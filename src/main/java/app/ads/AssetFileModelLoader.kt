/*
 * Supplies Glide with an InputStream opened from a model's AssetFileDescriptor. The cache key is
 * built from the model id alone, so a cache hit does not depend on which descriptor object is
 * passed. buildLoadData pairs that key with a Fetcher. The Fetcher opens the stream in loadData
 * and closes it in cleanup once Glide is done. Factory is the part registered with Glide, and it
 * makes a new loader each time.
 */
package app.ads

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.IOException
import java.io.InputStream

/**
 * Lets Glide read a clip thumbnail through its asset file descriptor.
 */
class AssetFileModelLoader : ModelLoader<AssetDescriptorModel, InputStream> {

    override fun buildLoadData(model: AssetDescriptorModel, width: Int, height: Int, options: Options) =
        ModelLoader.LoadData(ObjectKey(model.id), Fetcher(model))

    override fun handles(model: AssetDescriptorModel) = true

    private class Fetcher(private val model: AssetDescriptorModel) : DataFetcher<InputStream> {
        private var stream: InputStream? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            try {
                // The stream is stored before Glide receives it, so that cleanup can close it
                // later.
                callback.onDataReady(model.descriptor.createInputStream().also { stream = it })
            } catch (e: IOException) {
                callback.onLoadFailed(e)
            }
        }

        override fun cleanup() {
            stream?.close()
        }

        override fun cancel() {}

        override fun getDataClass() = InputStream::class.java

        override fun getDataSource() = DataSource.LOCAL
    }

    class Factory : ModelLoaderFactory<AssetDescriptorModel, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory) = AssetFileModelLoader()

        override fun teardown() {}
    }
}
