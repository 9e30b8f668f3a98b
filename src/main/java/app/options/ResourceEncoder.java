/*
 * Adds a choice of EncodeStrategy to file encoding; that choice can depend on the given Options.
 */
package app.options;

import com.bumptech.glide.load.EncodeStrategy;

import java.io.File;

public interface ResourceEncoder<T> extends FileEncoder {
    @Override
    boolean encode(Object data, File file, Options options);

    /**
     * 获取编码策略
     */
    EncodeStrategy getEncodeStrategy(Options options);
}
