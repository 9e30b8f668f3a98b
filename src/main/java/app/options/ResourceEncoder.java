package app.options;

import java.io.File;

public interface ResourceEncoder<T> extends FileEncoder {
    /**
     * FileEncoder is extended without a type argument, so data arrives as Object.
     */
    @Override
    boolean encode(Object data, File file, Options options);

    /**
     * 获取编码策略
     */
    s1.c_2 getEncodeStrategy(Options options);
}
