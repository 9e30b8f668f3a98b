package app.ads

import android.content.res.AssetFileDescriptor

/**
 * A Glide model for a clip thumbnail among the bundled assets. The clip id is the cache key.
 */
data class AssetDescriptorModel(val id: String, val descriptor: AssetFileDescriptor)
