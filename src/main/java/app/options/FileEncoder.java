/*
 * Contract for writing a T to a file; returns whether it succeeded.
 */
package app.options;

import java.io.File;

public interface FileEncoder<T> {
    boolean encode(T data, File file, Options options);
}
