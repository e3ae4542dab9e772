/*
 * Builds a zip archive of the files named by LogCollector instances, encrypting the entries when a
 * password is given. The constructor deletes any existing file at the path and prepares shared
 * ZipParameters. addItem and addItems then add each collector's files under a folder named after
 * the collector. close() marks the archiver closed so that later additions are ignored.
 */
package app.debugreport;

import com.google.common.base.Strings;

import app.catalog.detection.LogCollector;
import app.util2.FileUtils2;
import app.util2.StreamUtils;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ZipArchiver implements Closeable {
    private static final Logger LOG = LoggerFactory.getLogger(ZipArchiver.class);
    private final AtomicBoolean closed = new AtomicBoolean();
    private final ZipParameters zipParameters = new ZipParameters();
    private final ZipFile zipFile;

    /**
     * Drops the name "dbkey" and any name starting with "secure_file_", so those files never enter
     * the archive.
     */
    private static List<String> filterEntries(List<String> names) {
        List<String> filtered = new ArrayList<String>();
        for (String name : names) {
            if ("dbkey".equals(name) || name.startsWith("secure_file_")) continue;
            filtered.add(name);
        }
        return filtered;
    }

    public static ZipArchiver open(String zipFileName, String password) {
        return new ZipArchiver(zipFileName, password);
    }

    ZipArchiver(String filePath, String password) {
        // Removing an old archive first keeps entries from a previous run out of the new one.
        FileUtils2.deleteFile(filePath);
        if (Strings.isNullOrEmpty(password)) {
            this.zipFile = new ZipFile(filePath);
        } else {
            // These settings live on the shared parameters, so every entry added later uses
            // standard zip encryption at the fastest compression level.
            this.zipParameters.setEncryptFiles(true);
            this.zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            this.zipParameters.setCompressionLevel(CompressionLevel.FASTEST);
            this.zipFile = new ZipFile(filePath, password.toCharArray());
        }
    }

    public void addItem(String folderPath, LogCollector item) throws IOException {
        if (this.closed.get()) {
            LOG.error("Zip Output Stream has been closed.");
            return;
        }
        List<String> fileNames = ZipArchiver.filterEntries(item.getFileNames());
        for (String f : fileNames) {
            // folderPath is joined by plain concatenation, so it must end with a separator:
            // "/logs/" plus "app.log" gives "/logs/app.log".
            String absolutePath = folderPath + f;
            LOG.debug("Compressing file [{}]", absolutePath);
            File file = new File(absolutePath);
            if (!file.exists()) {
                LOG.error("Compressing failed. File [{}] doesn't exist", absolutePath);
                continue;
            }
            // For collector name "Media" and file "media_list.txt", the entry is
            // "Media/media_list.txt" (using File.separator). Directories get a trailing separator.
            String nestedName = item.getName2() + File.separator + f + (file.isDirectory() ? File.separator : "");
            this.zipParameters.setFileNameInZip(nestedName);
            this.zipFile.addFile(file, this.zipParameters);
        }
    }

    public void addItems(String folderPath, Iterable<? extends LogCollector> items) {
        for (LogCollector f : items) {
            try {
                this.addItem(folderPath, f);
            } catch (IOException e) {
                LOG.error("item {} cannot be collected", f.toString(), e);
            }
        }
    }

    @Override
    public void close() {
        // The flag is set before closing, so any later addItem call logs and returns instead of
        // writing to a closed file.
        this.closed.set(true);
        StreamUtils.closeQuietly(this.zipFile);
    }
}
