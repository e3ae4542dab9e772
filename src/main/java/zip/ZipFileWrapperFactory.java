package zip;

import com.google.inject.Inject;

import java.io.File;

/**
 * Opens the zip archive at a path.
 */
public class ZipFileWrapperFactory {

    @Inject
    public ZipFileWrapperFactory() {
    }

    public ZipArchive get(final String path) {
        return new ZipArchive(new File(path));
    }
}
