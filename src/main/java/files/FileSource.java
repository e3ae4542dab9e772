/*
 * Passes a File to the ValueHolder constructor, typing the holder to File.
 */
package files;

import cache.value.ValueHolder;

import java.io.File;

public class FileSource extends ValueHolder<File> {
    public FileSource(File value) {
        super(value);
    }
}
