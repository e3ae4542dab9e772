/*
 * Helpers for zip extraction: copying stored timestamps onto an extracted file, and choosing a
 * reader for an archive volume.
 */
package zip.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import model.ExtractionOptions;
import model.VolumeSource;
import readers.SingleZipReader;
import readers.SplitZipReader;
import readers.VolumeReader;

public class ArchiveFiles {
    public static void applyFileMetadata(ExtractionOptions options, File file) {
        // If the NIO calls are missing at runtime, only the last-modified time is set and the
        // creation time is lost.
        try {
            Path path = file.toPath();
            FileSystemUtil.setCreationTime(path, options.getCreationTime());
            FileSystemUtil.setLastModifiedTime(path, options.getLastModifiedTime());
        } catch (NoSuchMethodError ex) {
            // NIO file attributes are not available; fall back to java.io
            FileSystemUtil.setLastModified(file, options.getLastModifiedTime());
        }
    }

    public static VolumeReader openVolume(VolumeSource volumeSource) throws IOException {
        // The case-sensitive .zip.001 suffix selects the split reader, which gets only the file;
        // the offset and buffer size are used only for single archives.
        if (volumeSource.getFile().getName().endsWith(".zip.001"))
            return new SplitZipReader(volumeSource.getFile());
        return new SingleZipReader(volumeSource.getFile(), volumeSource.getOffset(), volumeSource.getOptions().getBufferSize());
    }
}
