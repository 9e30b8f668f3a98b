/*
 * Cache-key contract: equality, hashing, and writing identifying bytes into a MessageDigest;
 * CHARSET fixes UTF-8 for string keys.
 */
package app.options;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface CacheKey {
    String STRING_CHARSET_NAME = "UTF-8";
    Charset CHARSET = Charset.forName(STRING_CHARSET_NAME);

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();

    /**
     * 更新磁盘缓存必要的keys
     */
    void updateDiskCacheKey(MessageDigest messageDigest);
}
