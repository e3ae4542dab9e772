/*
 * Extracts every entry of an archive volume, in directory order, through one shared input stream
 * and reports progress in bytes. Total work is computed from the directory entries. Each real
 * entry is extracted after seeking the volume reader to it. Entries whose names start with
 * __MACOSX are skipped but still counted as done, so progress can reach the total. The volume
 * reader is kept in a field so that executeTask can seek it per entry and close it after the
 * stream opened on it.
 */
package archive.extract;

import java.io.IOException;

import archive.stream.ArchiveInputStream;
import archive.stream.VolumeReader;

import archive.model.ArchiveConfig;
import archive.model.ExtractionOptions;
import archive.model.ExtractionSettings;
import archive.model.VolumeSource;

import zip.io.ArchiveFiles;

import archive.progress.ProgressMonitor;

import archive.util.HeaderUtils;

public class ArchiveExtractor extends ExtractorBase<ArchiveExtractor.ExtractRequest> {
    private VolumeReader zipStream;
    private final char[] password;

    public ArchiveExtractor(VolumeSource volume, char[] password, ExtractionSettings settings, ProgressTask.Parameters progress) {
        super(volume, settings, progress);
        this.password = password;
    }

    /**
     * Returns null when the directory or its entry list is null or the list is empty; otherwise it
     * returns the first entry.
     */
    private ExtractionOptions firstEntry(VolumeSource volume) { 
        if (volume.getDirectory() == null
                || volume.getDirectory().getEntries() == null
                || volume.getDirectory().getEntries().size() == 0) {
            return null;
        }
        return volume.getDirectory().getEntries().get(0);
    }
    private ArchiveInputStream openEntryReader(ArchiveConfig options) throws IOException {
        // The reader is stored in the field before the stream wraps it, so the finally block in
        // executeTask closes it even if building the stream fails.
        zipStream = ArchiveFiles.openVolume(getVolume());
        ExtractionOptions firstEntry = firstEntry(getVolume());
        if (firstEntry != null) {
            zipStream.seekToEntry(firstEntry);
        }
        return new ArchiveInputStream(zipStream, password, options);
    }
    @Override
    protected long calculateTotalWork(ExtractRequest request) {
        // This assumes the directory and its entries are present; firstEntry's null checks do not
        // apply here.
        return HeaderUtils.totalUncompressedSize(getVolume().getDirectory().getEntries());
    }

    @Override
	protected void executeTask(ExtractRequest request, ProgressMonitor destination) 
			throws IOException {
		try (ArchiveInputStream extractor = openEntryReader(request.options)) {
            for (ExtractionOptions file : getVolume().getDirectory().getEntries()) {
                if (file.getFileName().startsWith("__MACOSX")) {
                    // skip MACOS file
                    destination.addWorkCompleted(file.getSize());
                } else {
                    // The buffer is sized from the request options and allocated anew for each
                    // entry.
                    zipStream.seekToEntry(file);
                    byte[] readBuffer = new byte[request.options.getBufferSize()];
                    extractEntry(
                            extractor,
                            file, 
                            request.entryName, 
                            null,
                            destination,
                            readBuffer);
                    // Cancellation is checked only after extracted entries; a run of skipped
                    // entries is never interrupted.
                    checkCancelled();
                }
            }

		} finally {
            if (zipStream != null) {
                zipStream.close();
            }
        }
	}

    public static class ExtractRequest extends RequestBase {
        /**
         * The same entry name is passed to the extraction of every entry.
         */
        private final String entryName;

		public ExtractRequest(String entryName, ArchiveConfig options) {
			super(options);
			this.entryName = entryName;
		}

    }


}
