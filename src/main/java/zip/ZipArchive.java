package zip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * A zip archive at one path: files and directory trees are added to it, or it is extracted into a
 * directory. An archive that does not exist yet is created by the first addition.
 */
public class ZipArchive implements Closeable {
    private final ZipFile zipFile;

    public ZipArchive(final File archive) {
        this.zipFile = new ZipFile(archive);
    }

    public void addFile(final File file) throws IOException {
        zipFile.addFile(file, new ZipParameters());
    }

    /**
     * The directory goes into the archive under its own name, with everything under it.
     */
    public void addDirectory(final File directory) throws IOException {
        zipFile.addFolder(directory, new ZipParameters());
    }

    /**
     * Whether the file at the archive's path reads as a zip archive.
     */
    public boolean isValid() {
        return zipFile.isValidZipFile();
    }

    /**
     * Writes every entry of the archive under the destination directory.
     */
    public void extract(final File destination) throws IOException {
        zipFile.extractAll(destination.getPath());
    }

    @Override
    public void close() throws IOException {
        zipFile.close();
    }
}
