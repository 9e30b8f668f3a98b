/*
 * Registers two extra Glide model loaders, so images can be requested from a Firebase
 * StorageReference or an AssetDescriptorModel; each loader yields an InputStream that Glide then
 * decodes like any other source.
 */
package app.component

import android.content.Context
import app.ads.AssetDescriptorModel
import app.ads.AssetFileModelLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import com.firebase.ui.storage.images.FirebaseImageLoader
import com.google.firebase.storage.StorageReference
import java.io.InputStream

@GlideModule(glideName = "ImageLoader")
class MyGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // prepend places these loaders ahead of any already registered for the same model and data
        // types, so Glide tries them first.
        registry.prepend(StorageReference::class.java, InputStream::class.java, FirebaseImageLoader.Factory())
        registry.prepend(
            AssetDescriptorModel::class.java,
            InputStream::class.java,
            AssetFileModelLoader.Factory()
        )
    }
}
