package app.options;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

/**
 * 转换
 */
public interface Transformation<T> extends CacheKey {
    /**
     * 对指定资源进行转换
     *
     * @param context   应用上下文
     * @param resource  资源
     * @param outWidth  请求加载宽
     * @param outHeight 请求加载高
     * @return 转换后的资源
     */
    Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight);

    /**
     * MultiTransformation calls this for each member in order; equal transformations must write
     * identical bytes.
     */
    @Override
    void updateDiskCacheKey(MessageDigest messageDigest);
}
