/*
 * Chains several Transformations into one: transform feeds each step's output into the next, in
 * the wrapped collection's iteration order, and returns the last result. Equality and hashing
 * delegate to the wrapped collection, and the disk cache key is updated by every step in that same
 * order.
 */
package app.options;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

/**
 * 多重转换
 */
public class MultiTransformation<T> implements Transformation<T> {

    private final Collection<? extends Transformation<T>> transformations;

    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformations) {
        // An empty chain is rejected, so transform always runs at least one step.
        if (transformations.length == 0) {
            throw new IllegalArgumentException(
                    "MultiTransformation must contain at least one Transformation");
        }
        // Arrays.asList wraps the varargs array as a fixed-size list that keeps the given order.
        this.transformations = Arrays.asList(transformations);
    }

    public MultiTransformation(Collection<? extends Transformation<T>> transformations) {
        if (transformations.isEmpty()) {
            throw new IllegalArgumentException(
                    "MultiTransformation must contain at least one Transformation");
        }
        this.transformations = transformations;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MultiTransformation) {
            MultiTransformation<?> other = (MultiTransformation<?>) o;
            return transformations.equals(other.transformations);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformations.hashCode();
    }

    @Override
    public Resource<T> transform(Context context, Resource<T> source, int outWidth, int outHeight) {
        Resource<T> previous = source;
        // Example with steps A and B: A turns source into r1 and nothing is recycled, because r1's
        // input is source; B turns r1 into r2, and r1 is recycled because it is neither source nor
        // r2; r2 is returned.
        for (Transformation<T> transformation : transformations) {
            Resource<T> transformed = transformation.transform(context, previous, outWidth, outHeight);
            // Intermediate results that are neither the source nor the new result are released
            if (previous != null && !previous.equals(source) && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }
        return previous;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (Transformation<T> transformation : transformations) {
            transformation.updateDiskCacheKey(messageDigest);
        }
    }
}
