/*
 * Device action that removes stale folders under /enterprise/usr/. Only subfolders whose name is
 * exactly 13 digits are candidates, and those are deleted recursively when empty or when they hold
 * one of the known package files. The count of folders actually removed is logged.
 */
package device.control;

import com.google.common.collect.ImmutableSet;

import app.util2.FileUtils2;

import java.io.File;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterpriseFolderCleaner implements DeviceAction {
    private static final Logger LOG = LoggerFactory.getLogger(EnterpriseFolderCleaner.class);

    private static final String ENTERPRISE_PATH = "/enterprise/usr/";
    private static final String TIMESTAMP_PATTERN = "^\\d{13}$";
    private static final Set<String> KNOWN_FILES =
            ImmutableSet.of("MobiControl.apd",
                    "MobiControlTemp.apk",
                    "MobiControl.apk");

    @Override
    public void execute() {
        LOG.debug("Starting device cleanup");
        cleanEnterpriseFolder();
    }

    public void cleanEnterpriseFolder() {
        LOG.debug("Cleaning up enterprise folder");

        final File[] files = new File(ENTERPRISE_PATH).listFiles();
        // listFiles returns null when the path is missing, is not a directory or cannot be read;
        // in that case nothing is deleted.
        if (files == null) {
            LOG.warn("Cannot list files. No temporary files deleted.");
            return;
        }

        int filesDeleted = 0;
        for (File file : files) {
            if (deleteStaleFolder(file)) {
                filesDeleted++;
            }
        }

        LOG.debug("{} files were deleted", filesDeleted);
    }

    private static boolean deleteStaleFolder(final File folder) {
        try {
            final String[] names = folder.list();
            // list() returns null for plain files, so this check together with isDirectory skips
            // anything that is not a readable folder.
            if (folder.isDirectory() && names != null) {

                final boolean filterByDate = Pattern.matches(TIMESTAMP_PATTERN, folder.getName());

                // For example, a 13-digit folder holding only unrelated files is kept, while the
                // same folder left empty is deleted.
                if (filterByDate && (names.length == 0 || containsKnownFile(folder))) {
                    FileUtils2.deleteRecursively(folder);
                    // Success is judged by the folder being gone afterwards, so a partial
                    // recursive delete is not counted.
                    return !folder.exists();
                }
            }
        } catch (final SecurityException e) {
            LOG.warn("Could not access folder", e);
        }

        return false;
    }

    /**
     * Only regular files count; a subdirectory that has a known name does not match.
     */
    private static boolean containsKnownFile(final File folder) {
        for (final String fileName : KNOWN_FILES) {
            final File file = new File(folder, fileName);
            if (file.isFile()) {
                return true;
            }
        }

        return false;
    }
}
