/*
 * Copies a source directory tree into the log folder and keeps a record of what it copied, so the
 * copies can be listed and removed later. collect resolves the destination lazily, creates it, and
 * walks the tree recursively through the file filter. Every file copied, and every folder that was
 * empty at the source, goes into copiedFiles. getFileNames turns those entries into paths relative
 * to the destination, and clear deletes them and empties the list. Calls are expected in the order
 * collect, getFileNames, clear. Running collect twice without clear records the same files twice.
 */
package app.catalog.detection;

import app.storage2.PathProvider;
import app.util2.StreamUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class DirectoryCollector extends LogCollector {
    /**
     * One shared instance; deleteTree recurses through this field rather than through its
     * receiver.
     */
    public static final DirectoryCollector.DirectoryCleaner cleaner = new DirectoryCleaner(null);
    private static final String bksExtension = ".bks";

    /**
     * Per-instance record of what collect produced. Folders with children at the source are not
     * added; only their copied contents are.
     */
    private final List<File> copiedFiles = new ArrayList<>();

    private final PathProvider environment;
    /**
     * Resolved on first use, so getLogDir is not called while the constructor is still running.
     */
    private final Lazy<File> destinationDir$delegate;

    /**
     * The name is lower-cased first, so "keys.BKS" and "keys.bks" are both excluded.
     */
    private static boolean isNotBksFile(File file) {
        String name = file.getName().toLowerCase(Locale.getDefault());
        return !name.endsWith(bksExtension);
    }

    /**
     * A missing source copies nothing, and an unreadable listing (null) is treated as empty. The
     * filter also applies to folders, so a rejected folder is skipped with everything inside it.
     */
    private final void copyTree(File src, File dst) {
        if (src.exists()) {
            File[] sourceFiles = src.listFiles();
            if (sourceFiles == null) {
                sourceFiles = new File[0];
            }

            Function1<File, Boolean> filter = this.getFileFilter();

            List<File> acceptedFiles = new ArrayList<>();

            for (File element : sourceFiles) {
                if (filter.invoke(element).booleanValue()) {
                    acceptedFiles.add(element);
                }
            }

            for (File file : acceptedFiles) {
                if (file.isDirectory()) {
                    File newFolder = new File(dst, file.getName());
                    if (this.ensureDir(newFolder)) {
                        copyTree(file, newFolder);
                        File[] fl = file.listFiles();
                        // empty folders are tracked themselves so they get cleaned up
                        if (fl == null || fl.length == 0) {
                            this.copiedFiles.add(newFolder);
                        }
                    } else {
                        ReportLogger.getLogger().error("Failed to create destination folder: '{}'", newFolder.getAbsolutePath());
                    }
                } else {
                    File newFile = new File(dst, file.getName());

                    try {
                        StreamUtils.copyFile(file, newFile);
                        // Recorded only after a successful copy, so clear never tries to delete a
                        // file that failed to copy.
                        this.copiedFiles.add(newFile);
                    } catch (IOException ioe) {
                        ReportLogger.getLogger().warn("Unable to copy file {}", file.getPath(), ioe);
                    }
                }
            }
        }
    }

    private final boolean ensureDir(File dir) {
        // mkdir returns false when the folder already exists, so isDirectory accepts an existing
        // folder. It still fails when a plain file has that name.
        return dir.mkdir() || dir.isDirectory();
    }

    private static File resolveDestination(DirectoryCollector collector) {
        return new File(collector.getLogDir(collector.environment));
    }

    private final File getDestination() {
        return this.destinationDir$delegate.getValue();
    }

    @Override
    public void clear() {
        // Recorded folders are removed with their contents, and files one by one. Failures are
        // logged and the loop carries on.
        for (File file : this.copiedFiles) {
            if (file.isDirectory()) {
                DirectoryCollector.DirectoryCleaner.clean(cleaner, file);
            } else if (!file.delete()) {
                ReportLogger.getLogger().error("Unable to clean up file {}", file.getPath());
            }
        }

        // The record is emptied even when some deletions failed, so those leftovers are not
        // retried later.
        this.copiedFiles.clear();
    }

    @Override
    public void collect() {
        // If the destination is neither an existing folder nor creatable, nothing is copied and
        // copiedFiles stays as it was.
        if (!this.getDestination().isDirectory() && !this.getDestination().mkdirs()) {
            ReportLogger.getLogger().error("can't copy files to dir: {}", this.getDestination());
        } else {
            this.copyTree(this.getSourceDir(), this.getDestination());
        }
    }

    @Override
    public List<String> getFileNames() {
        // The initial capacity is the size of copiedFiles.
        List<String> fileNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.copiedFiles, 10));

        for (File file : this.copiedFiles) {
            // With destination /logs, the file /logs/sub/a.txt gives "sub/a.txt". A file outside
            // the destination gives null, and the bare name is used instead.
            File relativeFile = FilesKt.relativeToOrNull(file, this.getDestination());
            String relativePath;
            if (relativeFile == null || (relativePath = relativeFile.toString()) == null) {
                ReportLogger.getLogger().error("File: {} is not in the expected folder: {}", file.getAbsolutePath(), this.getDestination().getAbsolutePath());
                relativePath = file.getName();
            }
            fileNames.add(relativePath);
        }
        return fileNames;
    }

    public abstract File getSourceDir();

    public final PathProvider getEnvironment() {
        return this.environment;
    }

    /**
     * Subclasses can override this to change which entries copyTree accepts. By default it drops
     * only .bks entries.
     */
    public Function1<File, Boolean> getFileFilter() {
        return file -> isNotBksFile(file);
    }

    public DirectoryCollector(PathProvider environment) {
        super();

        this.environment = environment;
        this.destinationDir$delegate = LazyKt.lazy(() -> resolveDestination(this));
    }

    public static final class DirectoryCleaner {
        public static final void clean(DirectoryCollector.DirectoryCleaner cleaner, File file) {
            cleaner.deleteTree(file);
        }

        /**
         * Deletes depth-first. A missing path or a plain file is left alone. If any child fails to
         * delete, the folder's own delete then fails and is logged.
         */
        private final void deleteTree(File file) {
            if (file.exists() && file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {

                    for (File item : children) {
                        if (item.isDirectory()) {
                            DirectoryCollector.cleaner.deleteTree(item);
                        } else if (!item.delete()) {
                            ReportLogger.getLogger().error("Failed to delete file: {}", item.getAbsolutePath());
                        }
                    }
                }

                if (!file.delete()) {
                    ReportLogger.getLogger().error("Failed to delete folder: {}", file.getAbsolutePath());
                }
            }

        }

        private DirectoryCleaner() {
        }

        /**
         * Marker overload used to create the shared cleaner instance from the enclosing class.
         */
        public DirectoryCleaner(DefaultConstructorMarker marker) {
            this();
        }
    }
}
