/*
 * Typed key for an Options map, identified only by its key string, so equality and hashing ignore
 * the default value and the updater. disk options carry an updater that receives the key bytes,
 * the value and a MessageDigest, so they can shape the disk cache key. memory options use a no-op
 * updater and leave the digest untouched.
 */
package app.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * 配置选项 <br/>
 * 由key,value组成
 */
public final class Option<T> {
    /**
     * Shared no-op updater; memory options reuse it through emptyUpdater, so their values never
     * reach the digest.
     */
    private static final OptionUpdater<Object> EMPTY_UPDATER = new OptionUpdater<Object>() {
        @Override
        public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        }
    };

    private final String key;
    private final T defaultValue;
    private final OptionUpdater<T> updater;
    /**
     * UTF-8 bytes of key, computed on first update and cached; volatile makes an assigned array
     * visible to other threads.
     */
    private volatile byte[] keyBytes;

    private Option(String key, T defaultValue, OptionUpdater<T> updater) {
        // The key is checked for emptiness and the updater for null, because equals, hashCode and
        // update depend on both.
        this.key = Preconditions.checkNotEmpty(key);
        this.defaultValue = defaultValue;
        this.updater = Preconditions.checkNotNull(updater);
    }

    public static <T> Option<T> disk(String key, T defaultValue, OptionUpdater<T> updater) {
        return new Option<>(key, defaultValue, updater);
    }

    public static <T> Option<T> disk(String key, OptionUpdater<T> optionUpdater) {
        // With no default, Options.get returns null for this option until a value is set.
        return new Option<>(key, null, optionUpdater);
    }

    public static <T> Option<T> memory(String key) {
        return new Option<>(key, null, Option.<T>emptyUpdater());
    }

    private static <T> OptionUpdater<T> emptyUpdater() {
        return (OptionUpdater<T>) EMPTY_UPDATER;
    }

    public static <T> Option<T> memory(String key, T defaultValue) {
        return new Option<>(key, defaultValue, Option.<T>emptyUpdater());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            // Two options with the same key string are equal even if their defaults or updaters
            // differ, so they share one slot in Options.
            return key.equals(other.key);
        }
        return false;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" +
                "key='" + key + '\'' +
                '}';
    }

    public void update(T value, MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }

    private byte[] getKeyBytes() {
        // Encoded once on first need; concurrent first calls may each encode, producing equal
        // arrays.
        if (keyBytes == null) {
            keyBytes = key.getBytes(CacheKey.CHARSET);
        }
        return keyBytes;
    }

    /**
     * 更新器 <br/>
     * 更新digest用于更新缓存
     */
    public interface OptionUpdater<T> {
        /**
         * Called with the key of an {@link Option} to update the given {@link MessageDigest}.
         *
         * @param keyBytes      The identifier for {@code value} as bytes.
         * @param value         The value of the {@link Option}, may be {@code null}.
         * @param messageDigest The {@link MessageDigest} to update.
         */
        void update(
                @NonNull byte[] keyBytes,
                @Nullable T value,
                @NonNull MessageDigest messageDigest);
    }
}
