/*
 * Holds option values keyed by Option and acts as a cache key. get falls back to the option's
 * default when no value is stored, and updateDiskCacheKey passes every stored value to its
 * option's own updater.
 */
package app.options;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/**
 * 配置选项
 */
public final class Options implements CacheKey {
    private final SimpleArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    private static <T> void updateEntry(
            @NonNull Option<T> option, @NonNull Object value, MessageDigest messageDigest) {
        option.update((T) value, messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    /**
     * 获取配置选项
     *
     * @param option value对应的key
     * @param <T>    option的类型
     * @return 已配置的value或者key的默认值
     */
    public <T> T get(Option<T> option) {
        // containsKey is used instead of a null check, so an explicitly stored null is returned
        // rather than the default.
        return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /**
     * 添加所有配置参数
     */
    public void putAll(Options other) {
        // Entries from other replace entries here that have an equal Option key.
        this.values.putAll(other.values);
    }

    public <T> Options set(Option<T> option, T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public String toString() {
        return "Options{values=" + values + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only stored entries feed the digest; defaults of unset options are not written.
        for (int i = 0; i < values.size(); i++) {
            Option<?> key = values.keyAt(i);
            Object value = values.valueAt(i);

            updateEntry(key, value, messageDigest);
        }
    }
}
