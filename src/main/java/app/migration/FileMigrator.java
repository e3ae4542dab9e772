/*
 * Copies the content-library files exposed by the migration content provider into local target
 * folders, then migrates database tables and setting groups. migrateAll first drains a FIFO queue.
 * The queue is seeded with one provider URI per pattern. Each queried row is either a file, which
 * is copied at once, or a folder, which is created locally and queued. Folders are therefore
 * walked breadth-first. The queue is instance state that queueInitialEntries clears at the start
 * of every run. Target paths are checked against their folder with canonical paths, and copy
 * failures are only logged.
 */
package app.migration;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.filemigration.MigrationEntry;
import app.storage2.PathProvider;
import app.text.Joiner2;
import app.util2.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileMigrator {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileMigrator.class);

    /**
     * Appended to the setting key prefixes in migrateCustomData and migrateDataCollectionRules.
     */
    private static final String WILDCARD = "%";
    private static final String DOT = ".";

    /**
     * Passed as one list, together with the package name, to DatabaseMigrator.migrateTables.
     */
    @SuppressLint("VisibleForTests")
    private static final String[] TABLE_NAMES =
            {"data_collection", "tem_audit_log", "content_management"};

    /**
     * FIFO order: folders discovered while reading a cursor are processed after every entry
     * already waiting.
     */
    private final Queue<MigrationEntry> pendingEntries = new LinkedList<>();

    private final Context context;
    private final PathProvider targetFolders;
    private final DatabaseMigrator databaseHelper;

    @Inject
    FileMigrator(final Context context, final PathProvider targetFolders, final DatabaseMigrator databaseHelper) {
        this.context = context;
        this.targetFolders = targetFolders;
        this.databaseHelper = databaseHelper;
    }

    /**
     * Example: with targetFolderUri "/t/" and folderName "docs", the child is "/t/docs/". A name
     * such as "../x" resolves outside "/t/" and is skipped. The child path ends in a separator, so
     * later joins stay inside it.
     */
    private void enqueueFolder(final String folderName, final Uri parentUri, final String baseFileUri, final String targetFolderUri) {
        final String childTargetFolderUri = targetFolderUri + folderName + "/";
        final File targetFolder = new File(childTargetFolderUri);
        try {
            // Checked before mkdirs so that no directory is created outside the target folder.
            if (!isInsideFolder(targetFolderUri, targetFolder)) {
                LOGGER.warn("Skipping folder {} outside of target folder", folderName);
                return;
            }
        } catch (final IOException e) {
            LOGGER.error("Failed to resolve folder {} - {}", folderName, e);
            return;
        }
        if (!targetFolder.exists()) {
            final boolean result = targetFolder.mkdirs();
            LOGGER.debug("targetFolder Created {}", result);
        }

        final Uri.Builder builder = Uri.parse(String.format("%s/%s",
                parentUri.toString(), folderName)).buildUpon();
        if(builder != null) {
            final Uri newUri = builder.build();
            final   String subFileUri = String.format("%s/%s", baseFileUri, folderName);

            LOGGER.debug("baseFileUri {}", subFileUri);
            // The new entry pairs the child listing URI with the child file base and the local
            // child folder, so its rows resolve one level deeper.
            pendingEntries.offer(createEntry(newUri, subFileUri, childTargetFolderUri));
        }
    }


    /**
     * Canonical paths resolve ".." and links before the prefix test. The base always ends in a
     * separator, so for base "/a/b" the path "/a/bc" is rejected while "/a/b/c" is accepted. A
     * null folder path is treated as "", which canonicalizes to the working directory.
     */
    private static boolean isInsideFolder(final String folderPath, final File candidate) throws IOException {
        final String base = new File(folderPath == null ? "" : folderPath).getCanonicalPath();
        final String path = candidate.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private static MigrationEntry createEntry(final Uri uri, final String baseFileUri, final String targetFolderUri) {
        return new MigrationEntry(uri, baseFileUri, targetFolderUri);
    }

    private static Uri buildContentUri(final String type, final String filter) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("net.quaritor.mobicontrol.migration")
                .appendPath(type)
                .appendPath(filter)
                .build();
    }

    private void copyFile(final String fileName, final String baseUri, final String targetFolderUri) {
        ParcelFileDescriptor pfd = null;
        BufferedOutputStream bos = null;
        ParcelFileDescriptor.AutoCloseInputStream inputStream = null;
        final String targetFileUri = Joiner2.on(File.separator).skipNulls().join(targetFolderUri, fileName);
        final String fileUri = Joiner2.on(File.separator).skipNulls().join(baseUri, fileName);
        try {
            if (!isInsideFolder(targetFolderUri, new File(targetFileUri))) {
                LOGGER.warn("Skipping file {} outside of target folder", fileName);
                return;
            }
            pfd = context.getContentResolver().openFileDescriptor(Uri.parse(fileUri), "r");
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
            // FileOutputStream replaces any existing file at the target path.
            bos = new BufferedOutputStream(new FileOutputStream(targetFileUri));
            StreamUtils.copy(inputStream, bos);
            LOGGER.debug("Migrated file {}", fileName);

        } catch (final FileNotFoundException e) {
            LOGGER.error("Failed to open file {} via CP - {}", fileName, e);
        } catch (final IOException e) {
            LOGGER.error("Failed to copy package {} - {}", fileName, e);
        } catch (final Exception e) {
            LOGGER.error("Unknown problem when reading file {} - {}", fileName, e);
        } finally {
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(bos);
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (final IOException e) {
                    LOGGER.error("Exception while closing {} ", e);
                }
            }
        }
    }

    /**
     * Each pattern is both the provider filter and the key looked up in the path tokens map.
     */
    private static String[] getFileFolderPatterns() {
        return new String[]{
                "%contentmgmt%"
        };
    }

    /**
     * equals on the literal is null-safe, so a null or any other value is treated as a folder.
     */
    private static boolean isFileRow(final Cursor cursor) {
        // column 1 holds "false" for files
        return "false".equals(cursor.getString(1));
    }

    private void migrateAlertRules() {
        LOGGER.debug("migrating alert rules");
        databaseHelper.migrateSettings(new String[]{"Alert.%"});

    }

    private void migrateContentLibraryRules() {
        LOGGER.debug("migrating content library rule");
        databaseHelper.migrateSettings(new String[]{"ContentMgt.%"});
    }

    private void migrateCustomData() {
        LOGGER.debug("migrating Custom Data");
        databaseHelper.migrateSettings(new String[]{"CustomData." + WILDCARD});
    }

    private void migrateTables(final String packageToMigrate) {
        databaseHelper.migrateTables(Arrays.asList(TABLE_NAMES), packageToMigrate);
    }

    private void migrateDataCollectionRules() {
        LOGGER.debug("migrating data collection and tem rule");
        final String data[] = {
                "DataCollection." + WILDCARD,
                "TEM." + WILDCARD
        };
        databaseHelper.migrateSettings(data);
    }

    /**
     * The loop also picks up entries that migrateEntry adds while the queue drains, and stops only
     * when no folders remain.
     */
    private void processQueue() {
        queueInitialEntries();
        while (!pendingEntries.isEmpty()) {
            final MigrationEntry entry = pendingEntries.poll();
            migrateEntry(entry);
        }
    }

    private void migrateEntry(final MigrationEntry entry) {
        final Uri uri = entry.getContentUri();
        // try-with-resources skips close when the resource is null, so a null cursor reaches the
        // warning branch without an exception.
        try (final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (Optional.fromNullable(cursor).isPresent()) {
                processCursor(cursor, uri, entry.getBasePath(), entry.getTargetFolder());
            } else {
                LOGGER.warn("Got null cursor from migration provider");
            }
        }
    }

    private void queueInitialEntries() {
        // Discards any entries left from an earlier run before reseeding.
        pendingEntries.clear();
        for (final String pattern : getFileFolderPatterns()) {
            final Uri uri = buildContentUri("files", pattern);

            final String baseFileUri = buildContentUri("file", pattern).toString();

            // A pattern without a path token yields null here; copyFile's join then drops it.
            final String targetFolderUri = targetFolders.getPathTokens().get(pattern);

            LOGGER.debug("uri {} , baseFileUri {} , targetFolder {} ", uri.toString(), baseFileUri, targetFolderUri);

            pendingEntries.offer(createEntry(uri, baseFileUri, targetFolderUri));
        }
    }

    private void processCursor(final Cursor cursor, final Uri parentUri, final String baseFileUri, final String targetFolderUri) {
        // Column 0 is the entry name used for both files and folders.
        while (cursor.moveToNext()) {

            final String column0 = cursor.getString(0);
            if (isFileRow(cursor)) {
                LOGGER.debug("Retrieving file {}", column0);
                copyFile(column0, baseFileUri, targetFolderUri);
            } else {
                LOGGER.debug("Retrieving folder {}", column0);
                enqueueFolder(column0, parentUri, baseFileUri, targetFolderUri);
            }
        }
    }

    /**
     * Files are copied first, then tables for the given package, then the alert,
     * data-collection/TEM, content-library and custom-data setting groups, in that order.
     */
    public void migrateAll(final String packageToMigrate) {
        processQueue();
        migrateTables(packageToMigrate);
        migrateAlertRules();
        migrateDataCollectionRules();
        migrateContentLibraryRules();
        migrateCustomData();
    }
}
