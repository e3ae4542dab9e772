/*
 * Log collector that writes a text listing of files found under the parent of the log directory,
 * one line per file with its absolute path, size and modification time. collect() writes a
 * two-line header and then hands the writer to the shared FileWalker. The walker recurses through
 * folders and asks a FormatFilterAdapter wrapping this collector whether each file belongs in the
 * list. Subclasses narrow the listing by overriding isAcceptedFile and rename the output by
 * overriding getListFileName; clear() deletes that output file.
 */
package app.debugreport;

import app.catalog.detection.LogCollector;
import app.storage2.PathProvider;
import app.util2.FileUtils2;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileListCollector extends LogCollector
{
    private static final Logger LOG = LoggerFactory.getLogger(FileListCollector.class);
    private final PathProvider environment;
    private final String fileName;

    @Inject
    public FileListCollector(PathProvider environment) {
        this.fileName = "file_list.txt";
        this.environment = environment;
    }

    @Override
    public List<String> getFileNames() {
        return CollectionsKt.listOf(getListFileName());
    }

    @Override
    public String getName2() {
        return "System";
    }

    @Override
    public void clear() {
        // A failed deletion, including a missing file, is only logged, because delete() returns
        // false rather than throwing.
        boolean deleted = new File(getLogDir(environment), getListFileName()).delete();
        LOG.debug("remove {} : {}", getListFileName(), deleted);
    }

    @Override
    public void collect() throws IOException {
        File parentFile;
        // The writer is opened outside the inner try. An IOException from creating the file
        // propagates to the caller, while failures during writing are logged and swallowed.
        try (FileWriter fileWriter = new FileWriter(getLogDir(environment) + getListFileName())) {
            try {
                // write header line
                fileWriter.append("File list:").append(System.lineSeparator());
                fileWriter.append("Name | Size | Modified").append(System.lineSeparator());
                // walk through the parent folder of the log directory
                File logDir = new File(getLogDir(environment));
                // Walking the parent rather than the log directory itself also lists sibling
                // folders: for a log directory /a/b/logs the walk starts at /a/b.
                parentFile = logDir.getParentFile();
                if (parentFile != null && parentFile.exists()) {
                    walker.walk(fileWriter, parentFile, new FormatFilterAdapter(this));
                }
                fileWriter.flush();
            } catch (IOException ex) {
                LOG.error("Exception [{}]", getListFileName(), ex);
            }
        }
    }

    protected String getListFileName() {
        return fileName;
    }

    /**
     * The default filter accepts every file. The walker calls this through FormatFilterAdapter, so
     * overrides take effect without any change to collect().
     */
    protected boolean isAcceptedFile(File file) {
        return true;
    }

    /**
     * Writes one line per accepted file, descending into subdirectories.
     */
    public static final class FileWalker {
        private FileWalker() {}

        public final void walk(final FileWriter fileWriter, final File dir, final Function1<File, Boolean> filter) throws IOException {
            walkDirectory(fileWriter, dir, filter);
        }

        private final void walkDirectory(FileWriter fileWriter, File folder, Function1<? super File, Boolean> filterByFileFormatExtension) throws IOException {
            // The exists() check below drops files that vanish between listing and processing.
            // Directories are recursed into and never passed to the filter, so they produce no
            // line of their own.
            File[] children = FileUtils2.listFilesOrEmpty(folder);
            ArrayList existingFiles = new ArrayList();
            for (File file : children) {
                if (file.exists()) {
                    existingFiles.add(file);
                }
            }
            for (Object obj : existingFiles) {
                File file2 = (File) obj;
                if (file2.isDirectory()) {
                    FileListCollector.walker.walkDirectory(fileWriter, file2, filterByFileFormatExtension);
                } else {
                    if (filterByFileFormatExtension.invoke(file2)) {
                        // Produces lines such as "/a/b/x.log | 2048 | <Date.toString() of the
                        // modification time>", ended by the platform line separator from %n.
                        String format = String.format("%s | %s | %s%n", Arrays.copyOf(new Object[]{file2.getAbsolutePath(), Long.valueOf(file2.length()), new Date(file2.lastModified()).toString()}, 3));
                        fileWriter.write(format);
                    }
                }
            }
        }
    }
    public static final FileWalker walker = new FileWalker();
}
