/*
 * Stores content-library files and their folders in the content_management table and keeps cache
 * files on the device in step with it. Saving an item derives its cache path, inserts or revives
 * its parent folder rows, then inserts or updates its own row and registers any new labels in
 * settings. Listing, counting and search queries group file rows by file id and keep a group only
 * when its newest version is positive and unexpired and its not-before time has passed. Each save
 * sets local_version to 1; removeOldContent deletes rows still at 0 together with their files,
 * then resets every row to 0.
 */
package app.content;

import com.google.inject.Inject;

import agent.storage.Closeables;

import app.function.Predicate2;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.sqlite.Database;
import app.sqlite.Queryable;
import app.sqlite.RowCursor;
import app.storage2.PathProvider;
import app.util2.DateUtils2;
import app.util2.FileUtils2;
import app.util2.Preconditions2;
import app.util2.StringUtils;

import app.database.DatabaseHelper;

import app.text.Joiner2;
import app.stream.FluentStream;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import contentlibrary.OverridableContentInfo;

import net.quaritor.mobicontrol.ui.NewItemCounter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that responsible to process contents in the database.
 */
public class ContentManager implements NewItemCounter {
    /**
     * Settings group shared by every SettingsKey below, so all sort, filter and label choices live
     * under one namespace.
     */
    public static final String GROUP_NAME = "ContentMgt";
    /**
     * Parent id of top-level rows and of folders created with no parent folder; collectFolderFiles
     * uses it to find the top-level folders.
     */
    public static final long ROOT_ID = 0L;
    /**
     * Initial capacity of the column-value map built by toContentValues.
     */
    private static final int MAP_CAPACITY = 26;
    /**
     * Labels are stored as one string joined with this character, for example {a, b} becomes
     * "a|b".
     */
    private static final String LABEL_SEPARATOR = "|";
    /**
     * Escaped form of the separator, needed because String.split takes a regular expression in
     * which a bare | is an empty alternation that would split between every character.
     */
    private static final String LABEL_SPLIT_REGEX = "\\|";
    /**
     * Width in milliseconds of the window in countNewItems: an unread file counts as new while now
     * minus the later of its arrive_time and not_before is below this value.
     */
    private static final long RECENT_WINDOW_MS = 259200000L;
    /**
     * Joins two equality conditions, as in "file_id=? AND file_version=?".
     */
    private static final String EQUALS_AND_CLAUSE = "=? AND ";
    /**
     * Returned by findIdByVirtualPath when no row has the virtual path.
     */
    private static final long NOT_FOUND = -1L;
    /**
     * Index into SortField.values(); getSortBy falls back to SORT_BY_NAME when the stored value is
     * out of range.
     */
    public static final SettingsKey SORT_FLAG = SettingsKey.of(GROUP_NAME, "SortFlag");
    /**
     * 0 sorts ascending with SortField; any other value sorts with ReverseSortField.
     */
    public static final SettingsKey SORT_ORDER_FLAG = SettingsKey.of(GROUP_NAME, "SortOrderFlag");
    /**
     * Integer handed to ContentFilter together with the active labels; getFilterFlag supplies a
     * default when unset.
     */
    public static final SettingsKey FILTER_FLAG = SettingsKey.of(GROUP_NAME, "FilterFlag");
    /**
     * Labels whose items stay visible, stored joined by LABEL_SEPARATOR.
     */
    public static final SettingsKey ACTIVE_FILTERS_FLAG = SettingsKey.of(GROUP_NAME, "ActiveFilters");
    /**
     * Every label seen on a saved item, stored joined by LABEL_SEPARATOR; registerLabels adds to
     * it as new labels appear.
     */
    public static final SettingsKey LABELS_FLAG = SettingsKey.of(GROUP_NAME, "Labels");

    /**
     * Columns read for full items; readContentItem looks each one up by name, so the order here
     * does not matter, but every column it reads must be listed.
     */
    private static final String[] CONTENT_COLUMNS = {
            ContentColumns.ID,
            ContentColumns.FILE_ID,
            ContentColumns.PARENT_ID,
            ContentColumns.IS_FOLDER,
            ContentColumns.VIRTUAL_PATH,
            ContentColumns.SYSTEM_PATH,
            ContentColumns.LOCAL_VERSION,
            ContentColumns.FILE_VERSION,
            ContentColumns.IS_LATEST,
            ContentColumns.FRIENDLY_NAME,
            ContentColumns.READ_STATUS,
            ContentColumns.DOWNLOAD_STATUS,
            ContentColumns.FILE_ATTR,
            ContentColumns.SOURCE_FILE,
            ContentColumns.VERSION_NO,
            ContentColumns.CONTENT_ATTR,
            ContentColumns.NOT_AFTER,
            ContentColumns.NOT_BEFORE,
            ContentColumns.FILE_MODIFICATION_DATE,
            ContentColumns.FILE_DOWNLOAD_DATE,
            ContentColumns.DESCRIPTION,
            ContentColumns.FILE_SIZE,
            ContentColumns.NOTES,
            ContentColumns.LABELS,
            ContentColumns.NETWORK_TYPE,
            ContentColumns.ON_DEMAND,
            ContentColumns.ARRIVE_TIME,
    };

    private static final Logger LOG = LoggerFactory.getLogger(ContentManager.class);

    private final SettingsStorage settings;
    private final DatabaseHelper databaseHelper;
    /**
     * Expands tokens in a virtual path when building cache file names.
     */
    private final PathProvider storagePaths;
    /**
     * Number of items the last filterItems call removed; overwritten by every listChildren or
     * searchItems call and read through getFilteredCount, so it reflects only the most recent
     * listing.
     */
    private int filteredCount;

    /**
     * Creates new instance.
     *
     * @param settingsStorage     {@link SettingsStorage}.
     * @param dbHelper            {@link DatabaseHelper}.
     * @param storagePathProvider {@link PathProvider}.
     */
    @Inject
    public ContentManager(final SettingsStorage settingsStorage, final DatabaseHelper dbHelper, final PathProvider storagePathProvider) {
        settings = settingsStorage;
        databaseHelper = dbHelper;
        storagePaths = storagePathProvider;
        // Only the database helper is checked, and only after all fields are assigned; the
        // settings and path provider are stored as given.
        Preconditions2.checkNotNullWithMessage(dbHelper, "databaseHelper parameter can't be null.");
    }

    /**
     * Column names of the content_management table; the table name and SYSTEM_PATH are public
     * while the other columns are package-private.
     */
    public static final class ContentColumns {
        public static final String TABLE_NAME = "content_management";

        //database columns
        static final String ID = "_id";
        static final String FILE_ID = "file_id";
        static final String PARENT_ID = "parent_id";
        static final String IS_FOLDER = "is_folder";
        static final String VIRTUAL_PATH = "virtual_path";
        public static final String SYSTEM_PATH = "system_path";
        static final String LOCAL_VERSION = "local_version";
        static final String FILE_VERSION = "file_version";
        static final String IS_LATEST = "is_latest";
        static final String FRIENDLY_NAME = "friendly_name";
        static final String READ_STATUS = "read_status";
        static final String DOWNLOAD_STATUS = "download_status";
        static final String ON_DEMAND = "on_demand";
        static final String FILE_ATTR = "file_attr";
        static final String SOURCE_FILE = "source_file";
        static final String VERSION_NO = "version_no";
        static final String CONTENT_ATTR = "content_attr";
        static final String NOT_AFTER = "not_after";
        static final String NOT_BEFORE = "not_before";
        static final String FILE_MODIFICATION_DATE = "file_modification_date";
        static final String FILE_DOWNLOAD_DATE = "file_download_date";
        static final String DESCRIPTION = "description";
        static final String FILE_SIZE = "file_size";
        static final String NOTES = "notes";
        static final String LABELS = "labels";
        static final String NETWORK_TYPE = "network_type";
        static final String ARRIVE_TIME = "arrive_time";

        //to prevent construct
        private ContentColumns() {
        }
    }

    /**
     * Accepts only directories not yet in the shared set, so deleteRecursively stops descending
     * into directories it already failed to delete.
     */
    private static class VisitedDirectoryFilter implements FileFilter {
        private final Set<File> visitedDirectories;

        VisitedDirectoryFilter(final Set<File> directories) {
            this.visitedDirectories = directories;
        }

        @Override
        public boolean accept(final File pathname) {
            return pathname.isDirectory() && !this.visitedDirectories.contains(pathname);
        }
    }

    /**
     * HAVING clause for queries grouped by file id: a group is kept when its highest file_version
     * is above 0 and not_after is negative (no end) or later than now. Now is inlined as a literal
     * at call time, so each query sees the current clock; for example not_after 1000 with now 2000
     * drops the group.
     */
    private static String latestVersionWhere(){
        return "(max("+ContentColumns.FILE_VERSION+")>0) AND (" +
                "("+ContentColumns.NOT_AFTER+"<0)OR("+ContentColumns.NOT_AFTER+">"+DateUtils2.getCurrentMillis()+"))";
    }
    /**
     * Runs an ungrouped query with the raw selection, ordered by is_folder, and reads every row
     * into a list; the cursor is closed even if reading fails.
     */
    private List<ContentItem> queryItems(String selection){
        final Queryable db = databaseHelper.getDatabase();
        final List<ContentItem> items = new LinkedList<>();
        RowCursor cursor = null;
        try {
            cursor = db.queryGrouped(ContentColumns.TABLE_NAME, CONTENT_COLUMNS,
                    selection, null,
                    null,null,ContentColumns.IS_FOLDER);

            while (cursor.moveToNext()) {
                final ContentItem item = readContentItem(cursor, false, ROOT_ID);

                items.add(item);
            }
        } finally {
            closeCursor(cursor);
        }
        return items;
    }
    /**
     * Sorts in place and returns the same list; currentOrder indexes SortField or ReverseSortField
     * depending on the stored sort order, so it must lie within the enum's range. Collections.sort
     * is stable, so items equal under the new field keep their earlier relative order.
     */
    private List<ContentItem> sortItems(final List<ContentItem> contents, final int currentOrder) {
        final int sortOrder = getSortOrder();
        if(sortOrder==0){
            Collections.sort(contents, SortField.values()[currentOrder]);
        }else{
            Collections.sort(contents, ReverseSortField.values()[currentOrder]);
        }
        return contents;
    }
    /**
     * Lists the immediate subdirectories of parent that are not in visitedDirectories; plain files
     * are never returned.
     */
    private static File[] listDirectories(final File parent, final Set<File> visitedDirectories) {
        return parent.listFiles(new VisitedDirectoryFilter(visitedDirectories));
    }
    /**
     * A negative id marks an item not yet stored, which gets a freshly built cache file name;
     * stored items keep the system path they already carry.
     */
    private String resolveSystemPath(final ContentItem applet) {
        if (applet.getId() < 0) {
            return cacheFileName(applet);
        }
        return applet.getSystemPath();
    }
    /**
     * Maps every persisted column except the id to the item's values, turning booleans into 1 or 0
     * and the labels into one joined string.
     */
    private static Map<String, Object> toContentValues(final ContentItem contentItem) {
        final Map<String, Object> cv = new HashMap<>(MAP_CAPACITY);
        cv.put(ContentColumns.PARENT_ID, contentItem.getParentId());
        cv.put(ContentColumns.IS_FOLDER, contentItem.isFolder() ? 1 : 0);
        cv.put(ContentColumns.FILE_ID, contentItem.getFileId());
        cv.put(ContentColumns.FILE_VERSION, contentItem.getFileVersion());
        cv.put(ContentColumns.FILE_ATTR, contentItem.getFileAttr());
        cv.put(ContentColumns.FILE_MODIFICATION_DATE, contentItem.getFileModificationDate());
        cv.put(ContentColumns.FILE_DOWNLOAD_DATE, contentItem.getFileDownloadDate());
        cv.put(ContentColumns.VIRTUAL_PATH, contentItem.getVirtualPath());
        cv.put(ContentColumns.FRIENDLY_NAME, contentItem.getFriendlyName());
        cv.put(ContentColumns.DESCRIPTION, contentItem.getDescription());
        cv.put(ContentColumns.VERSION_NO, contentItem.getVersionNo());
        cv.put(ContentColumns.NOT_BEFORE, contentItem.getNotBefore());
        cv.put(ContentColumns.NOT_AFTER, contentItem.getNotAfter());
        cv.put(ContentColumns.CONTENT_ATTR, contentItem.getContentAttr());
        cv.put(ContentColumns.FILE_SIZE, contentItem.getFileSize());
        cv.put(ContentColumns.NOTES, contentItem.getNotes());
        // Labels go into a single column, for example [x, y] as "x|y", and readContentItem splits
        // them back.
        cv.put(ContentColumns.LABELS, Joiner2.on(LABEL_SEPARATOR).join(contentItem.getLabels()));
        cv.put(ContentColumns.NETWORK_TYPE, contentItem.getNetworkType());
        cv.put(ContentColumns.SOURCE_FILE, contentItem.getSourceFile());
        cv.put(ContentColumns.READ_STATUS, contentItem.isRead() ? 1 : 0);
        cv.put(ContentColumns.DOWNLOAD_STATUS, contentItem.isDownloaded() ? 1 : 0);
        cv.put(ContentColumns.SYSTEM_PATH, contentItem.getSystemPath());
        cv.put(ContentColumns.ON_DEMAND, contentItem.isOnDemand() ? 1 : 0);
        cv.put(ContentColumns.ARRIVE_TIME, contentItem.getArriveTime());
        // Every insert or update marks the row as current, so removeOldContent keeps it until the
        // next resetLocalVersions.
        cv.put(ContentColumns.LOCAL_VERSION, 1);
        return cv;
    }
    /**
     * Builds the item's path relative to the content root. Example: virtual path
     * "%contentmgmt%\docs\" and name "a.pdf" become "%contentmgmt%/docs/", then "/docs/", then
     * "/docs/a.pdf", and dropping the one leading slash gives "docs/a.pdf".
     */
    private static String expectedSystemPath(final ContentItem contentItem) {
        String result = FileUtils2.toForwardSlashes(contentItem.getVirtualPath())
                .replace("%contentmgmt%", "") + contentItem.getFriendlyName();

        // Only a single leading slash is removed.
        if (result.indexOf('/') == 0) {
            result = result.substring(1);
        }

        return result;
    }
    /**
     * Marks every on-demand file row as not downloaded; called after deleteOnDemandFiles removes
     * their files.
     */
    private void resetDownloadStatusOnDemand(){
        Database db = databaseHelper.getDatabase();
        HashMap<String, Object> update = new HashMap<>();
        update.put(ContentColumns.DOWNLOAD_STATUS, 0);
        db.update(ContentColumns.TABLE_NAME, update, ContentColumns.IS_FOLDER + "=? and " + ContentColumns.ON_DEMAND + "=?", new String[] { "0", "1" });
    }
    /**
     * Splits a joined label string into a sorted set, dropping duplicates: "b|a|b" gives {a, b},
     * and null or empty gives an empty set.
     */
    private static Set<String> parseLabels(final String labels) {
        Set<String> labelSet = new TreeSet<>();
        if (labels != null && labels.length() > 0) {
            labelSet.addAll(Arrays.asList(labels.split(LABEL_SPLIT_REGEX)));
        }
        return labelSet;
    }

    /**
     * Cache path is the expanded virtual path followed by f, the file id, the version and the
     * friendly name, all lowercased. Example: a path expanding to "/cache/docs/", id 12, version 3
     * and name "Report.PDF" give "/cache/docs/f12_3_report.pdf".
     */
    private String cacheFileName(final ContentItem contentItem) {
        final String virtualPath = contentItem.getVirtualPath();

        return (storagePaths.expandPathTokens(virtualPath)
                + "f" + contentItem.getFileId() + "_" + contentItem.getFileVersion() + "_"
                + contentItem.getFriendlyName()).toLowerCase();
    }
    /**
     * Rewrites every column of the row with the item's id, which also sets local_version back to
     * 1, then records any new labels.
     */
    private void updateExistingItem(final ContentItem item) {
        LOG.debug("UpdateContentItem local version to 1 for [{}]", item);
        Map<String, Object> cv = toContentValues(item);

        final Database db = databaseHelper.getDatabase();

        db.update(ContentColumns.TABLE_NAME, cv, ContentColumns.ID + " = ?", new String[] { String.valueOf(item.getId()) });
        registerLabels(item);
    }

    private static void closeCursor(RowCursor cursor) {
        Closeables.closeIfOpen(cursor);
    }
    /**
     * Marks an existing folder row as current without touching its other columns, so a folder
     * reused by saveItem survives removeOldContent.
     */
    private void resetLocalVersion(long recordID){
        final Database db = databaseHelper.getDatabase();
        HashMap<String, Object> update = new HashMap<>();
        update.put(ContentColumns.LOCAL_VERSION, 1);
        int count = db.update(ContentColumns.TABLE_NAME, update, ContentColumns.ID + "=?", new String[] { String.valueOf(recordID) });
        LOG.error("update LocalVersion to 1. record id [{}]",recordID);
        if(count==0){
            LOG.error("Unable to update folder id[{}]", recordID);
        }
    }
    /**
     * Labels are registered before the insert; the returned row id becomes the parent id of deeper
     * items in ensureParentFolders.
     */
    private long insertItem(final ContentItem item) {
        LOG.debug("CreateContentItems local version to 1 for [{}]", item);
        Map<String, Object> cv = toContentValues(item);

        final Database db = databaseHelper.getDatabase();
        registerLabels(item);

        return db.insert(ContentColumns.TABLE_NAME, null, cv);
    }
    /**
     * Each label not yet known is added both to the known labels and to the active filters, so new
     * labels start out visible; settings are written only when at least one label was new.
     */
    private void registerLabels(ContentItem contentItem) {
        boolean unknownLabels = false;
        final Set<String> activeFiltersSet = getActiveFilters();
        final Set<String> labelsSet = getLabels();
        for (String label : contentItem.getLabels()) {
            if (!labelsSet.contains(label)) {
                labelsSet.add(label);
                activeFiltersSet.add(label);
                unknownLabels = true;
            }
        }

        if (unknownLabels) {
            setActiveFilters(activeFiltersSet);
            setLabels(labelsSet);
        }
    }

    /**
     * Wraps a folder path from ensureParentFolders into a ContentItem with the given parent id,
     * the folder's path, its last name segment and the cache path.
     */
    private static ContentItem createItem(final File file, final long parentId, final String cacheDir) {
        return ContentItem.of(parentId, file.getPath(), cacheDir, file.getName());
    }

    /**
     * Walks the relative path from the top down, creating a folder row for each missing ancestor
     * and reviving existing ones, and returns the id of the deepest folder. Example:
     * "docs/sub/a.pdf" yields the chain [docs/sub/a.pdf, docs/sub, docs]; docs and then docs/sub
     * are handled, while a bare "a.pdf" returns ROOT_ID.
     */
    private long ensureParentFolders(final String parentFolder, final String cacheDir) {
        long parentId = ROOT_ID;

        final File parent = new File(parentFolder);
        final List<File> parentFolders = new ArrayList<>();

        // Collects the path itself and each ancestor, deepest first, until getParentFile returns
        // null.
        for (File currentFile = parent; currentFile != null; currentFile = currentFile.getParentFile()) {
            parentFolders.add(currentFile);
        }

        // Runs from the top-most ancestor downward and stops before index 0, which is the item
        // itself, so each folder is created after its parent and receives its parent's id.
        for (int index = parentFolders.size() - 1; index > 0; --index) {
            final File folderAsFile = parentFolders.get(index);

            final long virtualId = findIdByVirtualPath(folderAsFile.getPath());

            if (virtualId == NOT_FOUND) {
                final ContentItem folder = createItem(folderAsFile, parentId, cacheDir);

                parentId = insertItem(folder);
            } else {
                resetLocalVersion(virtualId);
                parentId = virtualId;
            }
        }

        return parentId;
    }

    /**
     * WHERE fragment keeping rows whose not_before has passed or is unset (0 or negative); the
     * current time is inlined as a literal and the fragment starts with a space so it can follow
     * AND.
     */
    private static String notBeforeClause()
    {
        return String.format(" ((%s > %s) OR (%s <= 0))", DateUtils2.getCurrentMillis(), ContentColumns.NOT_BEFORE, ContentColumns.NOT_BEFORE);
    }
    /**
     * Deletes the cache file of every non-folder row and returns those that exist but could not be
     * deleted; missing files are skipped silently.
     */
    private List<File> collectDeletableFiles(){
        final List<File> files = new ArrayList<>();
        final Queryable db = databaseHelper.getDatabase();
        RowCursor cursor = null;
        try {
            cursor = db.query(ContentColumns.TABLE_NAME, CONTENT_COLUMNS,
                    ContentColumns.IS_FOLDER + " = 0", null);

            while (cursor.moveToNext()) {
                final ContentItem contentItem = readContentItem(cursor, false, ROOT_ID);

                final File file = new File(contentItem.getSystemPath());

                if (file.exists()) {
                    final boolean delete = file.delete();

                    if (!delete) {
                        files.add(file);
                        LOG.debug("Could not delete:{}", contentItem.getSystemPath());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return files;
    }
    /**
     * Reads every top-level folder row first and closes the cursor before touching the disk, then
     * deletes each folder's directory tree, collecting the directories that remain.
     */
    private List<File> collectFolderFiles(){
        final List<File> files = new ArrayList<>();
        final List<ContentItem> items = new ArrayList<>();

        final Queryable db = databaseHelper.getDatabase();
        RowCursor cursor = null;
        try {
            cursor = db.query(ContentColumns.TABLE_NAME, CONTENT_COLUMNS,
                    ContentColumns.IS_FOLDER + "=1 and " + ContentColumns.PARENT_ID + "=?", new String[]{String.valueOf(ROOT_ID)});

            while (cursor.moveToNext()) {
                final ContentItem contentItem = readContentItem(cursor, false, ROOT_ID);
                items.add(contentItem);
            }
        } finally {
            closeCursor(cursor);
        }

        for(ContentItem item: items){
            files.addAll(deleteRecursively(item.getSystemPath()));
        }
        return files;
    }
    /**
     * Depth-first deletion of a directory tree using an explicit stack instead of recursion. A
     * directory is popped and deleted only once it has no unvisited subdirectories; if deletion
     * fails it is recorded and marked visited, so its parent stops pushing it again and the loop
     * ends. A missing root returns an empty list.
     */
    private static List<File> deleteRecursively(final String parentDirName) {
        final File rootDir = new File(parentDirName);

        if (!rootDir.exists()) {
            LOG.debug("Could not delete (because it does not exist): {}", rootDir.getAbsolutePath());
            return new ArrayList<>();
        }

        final List<File> failedDeletes = new ArrayList<>();
        final Set<File> visited = new HashSet<>();
        final Deque<File> deque = new ArrayDeque<>();

        deque.push(rootDir);

        while (!deque.isEmpty()) {

            // peek, not pop: the directory stays on the stack until its subdirectories are done.
            final File[] children = listDirectories(deque.peek(), visited);
            final int childrenSize = children.length;

            // No unvisited subdirectories remain, so this directory is next to delete.
            if (childrenSize == 0) {
                final File dir = deque.pop();

                // java.io.File.delete fails on a non-empty directory, so a directory still holding
                // files is reported here.
                if (!dir.delete()) {
                    failedDeletes.add(dir);
                    visited.add(dir);
                    LOG.debug("Could not delete: {}", dir.getAbsolutePath());
                }
            } else {
                // Children are pushed on top, so they are handled before the directory that holds
                // them.
                for (final File child : children) {
                    deque.push(child);
                }
            }
        }

        return failedDeletes;
    }

    /**
     * Returns the id of the row whose virtual_path equals the argument, or NOT_FOUND; the id is
     * read as an int and widened.
     */
    private long findIdByVirtualPath(final String virtualPath) {
        final Queryable db = databaseHelper.getDatabase();
        RowCursor cursor = null;
        long recordId = NOT_FOUND;
        try {
            cursor = db.query(ContentColumns.TABLE_NAME,
                    new String[]{ContentColumns.ID},
                    ContentColumns.VIRTUAL_PATH + "=?", new String[]{virtualPath});

            if (cursor.moveToFirst()) {
                // If several rows share the virtual path, only the first is used.
                recordId = cursor.getInt(cursor.getColumnIndex(ContentColumns.ID));
            }
        } finally {
            closeCursor(cursor);
        }
        return recordId;
    }

    /**
     * Builds an OverridableContentInfo from the current cursor row, looking each column up by
     * name. simpleContent and groupFolderId are not read from the row; they are passed through to
     * the new object.
     */
    private static OverridableContentInfo readContentItem(final RowCursor cursor, final boolean simpleContent, final long groupFolderId) {
        final int id = cursor.getInt(cursor.getColumnIndex(ContentColumns.ID));
        final int parentId = cursor.getInt(cursor.getColumnIndex(ContentColumns.PARENT_ID));
        final int fileId = cursor.getInt(cursor.getColumnIndex(ContentColumns.FILE_ID));
        final int fileVersion = cursor.getInt(cursor.getColumnIndex(ContentColumns.FILE_VERSION));
        final String virtualPath = cursor.getString(cursor.getColumnIndex(ContentColumns.VIRTUAL_PATH));
        final String systemPath = cursor.getString(cursor.getColumnIndex(ContentColumns.SYSTEM_PATH));
        final String downloadGroup = cursor.getString(cursor.getColumnIndex(ContentColumns.SOURCE_FILE));
        final int isFolderValue = cursor.getInt(cursor.getColumnIndex(ContentColumns.IS_FOLDER));
        final boolean isFolder = isFolderValue == 1;
        final String friendlyName = cursor.getString(cursor.getColumnIndex(ContentColumns.FRIENDLY_NAME));
        final String versionNo = cursor.getString(cursor.getColumnIndex(ContentColumns.VERSION_NO));
        final int fileAttr = cursor.getInt(cursor.getColumnIndex(ContentColumns.FILE_ATTR));
        final int contentAttr = cursor.getInt(cursor.getColumnIndex(ContentColumns.CONTENT_ATTR));
        final long fileModificationDate = cursor.getLong(cursor.getColumnIndex(ContentColumns.FILE_MODIFICATION_DATE));
        final long fileDownloadDate = cursor.getLong(cursor.getColumnIndex(ContentColumns.FILE_DOWNLOAD_DATE));
        final long notAfter = cursor.getLong(cursor.getColumnIndex(ContentColumns.NOT_AFTER));
        final long notBefore = cursor.getLong(cursor.getColumnIndex(ContentColumns.NOT_BEFORE));
        final String description = cursor.getString(cursor.getColumnIndex(ContentColumns.DESCRIPTION));
        final long fileSize = cursor.getLong(cursor.getColumnIndex(ContentColumns.FILE_SIZE));
        final String notes = cursor.getString(cursor.getColumnIndex(ContentColumns.NOTES));
        // Labels are split on the separator after trimming, and an empty string gives an empty
        // list rather than a list holding one empty label.
        final String labels = cursor.getString(cursor.getColumnIndex(ContentColumns.LABELS)).trim();
        final List<String> labelList;
        if (StringUtils.isEmpty(labels)) {
            labelList = new ArrayList<>();
        } else {
            labelList = Arrays.asList(labels.split(LABEL_SPLIT_REGEX));
        }
        final int networkType = cursor.getInt(cursor.getColumnIndex(ContentColumns.NETWORK_TYPE));
        // Flag columns count as true only when they hold exactly 1.
        final boolean isReadInt = cursor.getInt(cursor.getColumnIndex(ContentColumns.READ_STATUS)) == 1;
        final boolean isDownloadSuccess = cursor.getInt(cursor.getColumnIndex(ContentColumns.DOWNLOAD_STATUS)) == 1;
        final boolean isOnDemand = cursor.getInt(cursor.getColumnIndex(ContentColumns.ON_DEMAND)) == 1;
        final long arriveTime = cursor.getLong(cursor.getColumnIndex(ContentColumns.ARRIVE_TIME)) ;
        final OverridableContentInfo overridable = new OverridableContentInfo(id,fileId, fileVersion, fileModificationDate, fileDownloadDate, virtualPath,
                friendlyName, description, versionNo,
                notBefore, notAfter, contentAttr, labelList, networkType,
                downloadGroup, fileAttr, fileSize,
                notes, isReadInt, isDownloadSuccess,
                isOnDemand, systemPath,arriveTime, simpleContent, groupFolderId);
        // Parent id and folder flag are set after construction because the constructor does not
        // take them.
        overridable.setParentId(parentId);
        overridable.setFolder(isFolder);
        return overridable;
    }
    /**
     * Keeps the items ContentFilter accepts for the stored filter flag and active labels, records
     * how many were dropped, then sorts by the stored sort field. Example: 10 items in and 7
     * accepted set filteredCount to 3.
     */
    private List<ContentItem> filterItems(final List<ContentItem> contentItems) {
        final ContentFilter filter = new ContentFilter(getFilterFlag(), getActiveFilters());
        final List<ContentItem> result = FluentStream.of(contentItems).filter(new Predicate2<ContentItem>() {
            @Override
            public Boolean invoke(ContentItem r) {
                return filter.accepts(r);
            }
        }).toList();
        filteredCount = contentItems.size() - result.size();
        return sortItems(result, getSortBy().getID());
    }
    /**
     * Gets exist labels.
     *
     * @return {@link Set}.
     */
    public Set<String> getLabels() {
        // Known labels parsed from settings; absent settings give an empty set. The set is new on
        // each call, so changes to it take effect only through setLabels.
        return parseLabels(settings.get(LABELS_FLAG).asString().or(""));
    }

    /**
     * Counts content items that are new.
     *
     * @return number of new contents.
     */
    public int countNewItems() {
        final Queryable db = databaseHelper.getDatabase();
        int count = 0;
        long nowMillis = DateUtils2.getCurrentMillis();
        // Counts distinct file ids among visible non-folder rows that arrived within
        // RECENT_WINDOW_MS, keeping a group only if its latest version is valid and read_status is
        // 0. The window uses the later of arrive_time and not_before, so content scheduled for
        // later counts as new from when it becomes visible. The result is the number of groups,
        // not rows.
        RowCursor cursor = db.queryGrouped(ContentColumns.TABLE_NAME, new String[]{ContentColumns.FILE_ID},
                "(" + ContentColumns.IS_FOLDER + "=0) AND " + notBeforeClause()+
                        "AND ("+nowMillis+" - max( "+ ContentColumns.ARRIVE_TIME +" , "+ ContentColumns.NOT_BEFORE +" ) < "+RECENT_WINDOW_MS+")", null, ContentColumns.FILE_ID,
                latestVersionWhere()+" AND ("+ContentColumns.READ_STATUS + "=0)", null);
        try {
            count = cursor.getCount();
        } finally {
            closeCursor(cursor);
        }

        return count;
    }

    /**
     * Returns number of filtered items.
     *
     * @return filtered items.
     */
    public int getFilteredCount() {
        // Holds 0 until the first listing runs.
        return filteredCount;
    }

    /**
     * Return sort by flag.
     *
     * @return {@link SortField}.
     */
    public SortField getSortBy() {
        // A stored value outside 0..length-1, such as -1 or 99, falls back to SORT_BY_NAME instead
        // of throwing.
        final int sortFlag = settings.get(SORT_FLAG).asInteger().or(0);
        if (sortFlag >= SortField.values().length || sortFlag < 0) {
            return SortField.SORT_BY_NAME;
        }
        return SortField.values()[sortFlag];
    }

    /**
     * Returns sort order.
     *
     * @return sort order.
     */
    public int getSortOrder() {
        // Unset means 0, which sortItems treats as ascending.
        return settings.get(SORT_ORDER_FLAG).asInteger().or(0);
    }
    /**
     * Number of distinct file ids that have a visible, valid latest version, regardless of
     * download or read state.
     */
    public int countCachedFiles(){
        final Queryable db = databaseHelper.getDatabase();
        int count = 0;
        RowCursor cursor = db.queryGrouped(ContentColumns.TABLE_NAME, new String[]{ContentColumns.FILE_ID},
                ContentColumns.IS_FOLDER + "=0 AND " + notBeforeClause() , null, ContentColumns.FILE_ID,
                latestVersionWhere(), null);
        try {
            count = cursor.getCount();
        } finally {
            closeCursor(cursor);
        }

        return count;
    }
    /**
     * Removes old from the device.
     */
    public void removeOldContent() {
        LOG.debug("Removing old content");

        final Database db = databaseHelper.getDatabase();
        // Rows still at local_version 0 were not saved since the last reset; their cache files are
        // deleted first, while the rows still supply the paths.
        final List<ContentItem> deleteItems = queryItems(ContentColumns.LOCAL_VERSION + "=0");
        for(ContentItem item:deleteItems){
            LOG.debug("Removing [{}]", item);
            final File file = new File(item.getSystemPath());
            if (file.exists()) {
                file.delete();
            }
        }

        // Removes the rows matched by the same condition as the query above.
        final int count = db.delete(ContentColumns.TABLE_NAME, ContentColumns.LOCAL_VERSION + "=" + 0, null);
        LOG.debug("LocalVersioin=0 was removed. Total [{}] records",count);
        // Setting every remaining row to 0 starts the next cycle: rows not saved again before the
        // next call will be removed then.
        resetLocalVersions();
    }

    /**
     * Resets download status of the selected item.
     *
     * @param contentItem {@link ContentItem}. ContentItem
     */
    public void resetDownloadStatus(final ContentItem contentItem) {
        // Clears the downloaded flag only for on-demand rows of this file id and version that are
        // currently marked downloaded.
        final Database database = databaseHelper.getDatabase();
        HashMap<String, Object> updateData = new HashMap<>();
        updateData.put(ContentColumns.DOWNLOAD_STATUS, 0);
        database.update(ContentColumns.TABLE_NAME, updateData,
                ContentColumns.FILE_ID + EQUALS_AND_CLAUSE + ContentColumns.FILE_VERSION + "=? AND " +
                ContentColumns.DOWNLOAD_STATUS + "=1 AND " +
                ContentColumns.ON_DEMAND + "=1",
                new String[] {String.valueOf(contentItem.getFileId()), String.valueOf(contentItem.getFileVersion()) });
    }

    /**
     * Searches items whose friendly name contains the given term.
     *
     * @param searchTerm the {@link String} search term
     * @return the {@link List} of {@link ContentItem}s
     */
    public List<ContentItem> searchItems(final String searchTerm) {
        // A null or empty term skips the query, and the empty list still passes through
        // filterItems, which sets filteredCount to 0.
        final List<ContentItem> items = new ArrayList<>();
        if (!StringUtils.isEmpty(searchTerm)) {
            final Queryable db = databaseHelper.getDatabase();

            RowCursor cursor = null;
            try {
                String selection = ContentColumns.FRIENDLY_NAME + " like ? and " + notBeforeClause();
                // The term goes in as a bound argument wrapped in %, so it matches anywhere in the
                // friendly name; % or _ inside the term still act as LIKE wildcards.
                String searching = "%" + searchTerm + "%";
                cursor = db.queryDistinct(ContentColumns.TABLE_NAME, true, CONTENT_COLUMNS,
                        selection, new String[]{searching},
                        ContentColumns.FILE_ID, latestVersionWhere(), ContentColumns.FRIENDLY_NAME,
                        null);

                while (cursor.moveToNext()) {
                    final ContentItem overridableContentInfo = readContentItem(cursor, false, ROOT_ID);

                    items.add(overridableContentInfo);
                }
            } finally {
                closeCursor(cursor);
            }
        }

        // Sorting by name first means items equal under the stored sort field end up in name
        // order, since the later sort is stable.
        return filterItems(sortItems(items, SortField.SORT_BY_NAME.getID()));
    }
    /**
     * Queries first record by using the parameters.
     *
     * @param selection     clause
     * @param selectionArgs arguments of the clause
     * @param groupBy       group by clause
     * @param having        clause
     * @return {@link OverridableContentInfo}, or null if nothing is found.
     */

    public OverridableContentInfo queryFirst(final String selection, final String[] selectionArgs,
                                             final String groupBy, final String having, final boolean simpleContent, final long groupFolderId) {
        // Returns only the first row of a possibly grouped query, or null when nothing matches;
        // this is the only path that forwards caller-chosen simpleContent and groupFolderId.
        final Queryable db = databaseHelper.getDatabase();

        RowCursor cursor = null;
        try {
            cursor = db.queryGrouped(ContentColumns.TABLE_NAME, CONTENT_COLUMNS, selection,
                    selectionArgs, groupBy, having, null);

            if (cursor.moveToFirst()) {
                return readContentItem(cursor, simpleContent, groupFolderId);
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }
    /**
     * Sets active selected filters.
     *
     * @param labelSet {@link Set}
     */
    public void setActiveFilters(final Set<String> labelSet) {
        // Overwrites the stored active labels with the set joined by LABEL_SEPARATOR, read back by
        // getActiveFilters.
        settings.put(ACTIVE_FILTERS_FLAG, StorageValue.of(Joiner2.on(LABEL_SEPARATOR).join(labelSet)));
    }

    /**
     * Sets filter flag.
     *
     * @param flag Filter flag.
     */
    public void setFilter(final int flag) {
        settings.put(FILTER_FLAG, StorageValue.of(flag));
    }

    /**
     * Sets labels into settings from the given set.
     *
     * @param labelSet {@link Set}
     */
    public void setLabels(final Set<String> labelSet) {
        // Replaces, rather than merges with, the known labels.
        settings.put(LABELS_FLAG, StorageValue.of(Joiner2.on(LABEL_SEPARATOR).join(labelSet)));
    }

    /**
     * Sets sort by flag. {@link SortField}
     */
    public void setSortBy(final int sortBy) {
        // Stored as given; getSortBy guards against out-of-range values when reading.
        settings.put(SORT_FLAG, StorageValue.of(sortBy));
    }

    /**
     * Sets sort order.
     *
     * @param order sort order.
     */
    public void setSortOrder(final int order) {
        settings.put(SORT_ORDER_FLAG, StorageValue.of(order));
    }

    /**
     * Saves given item into the database.
     *
     * @param item {@link ContentItem} to save.
     */
    public void saveItem(final ContentItem item) {
        // Order matters: the cache path is resolved from the item's current id and system path
        // before setSystemPath overwrites it, and folder rows are created before the item so it
        // can carry the deepest folder's id.
        final String cacheDir = resolveSystemPath(item);
        final String expected = expectedSystemPath(item);
        final long parentId = ensureParentFolders(expected, cacheDir);
        item.setSystemPath(cacheDir);
        item.setParentId(parentId);
        // New items (negative id) are inserted; insertItem's returned row id is not stored here.
        if (item.getId() < 0L) {
            insertItem(item);
        } else {
            updateExistingItem(item);
        }
    }

    /**
     * Updates download status of selected item.
     *
     * @param contentItem {@link ContentItem} item contentItem to be updated.
     */
    public void updateDownloadStatus(final ContentItem contentItem) {
        // Updates every row with the item's file id and version, not a single row id.
        final Map<String, Object> cv = new HashMap<>();

        cv.put(ContentColumns.DOWNLOAD_STATUS, contentItem.isDownloaded());
        cv.put(ContentColumns.FILE_DOWNLOAD_DATE, contentItem.getFileDownloadDate());
        cv.put(ContentColumns.FILE_SIZE, contentItem.getFileSize());

        final Database db = databaseHelper.getDatabase();
        db.update(ContentColumns.TABLE_NAME, cv, ContentColumns.FILE_ID + " = ? AND " + ContentColumns.FILE_VERSION + "=?",
                new String[] { String.valueOf(contentItem.getFileId()), String.valueOf(contentItem.getFileVersion()) });
    }

    /**
     * Resets local versions.
     */
    public void resetLocalVersions() {
        // Sets local_version to 0 on every row; removeOldContent calls it after deleting, and rows
        // saved afterwards go back to 1.
        final Database db = databaseHelper.getDatabase();
        HashMap<String, Object> updateData = new HashMap<>();
        updateData.put(ContentColumns.LOCAL_VERSION, 0);
        int count = db.update(ContentColumns.TABLE_NAME, updateData, null, null);
        LOG.debug("Updated LocalVersioin from 1 to 0. Total [{}] records", count);
    }

    /**
     * Deletes all items in the content table.
     */
    public void clearAll() {
        // Removes all rows but leaves files on disk; collectFilesForCleanup deletes the files
        // before calling this.
        final Database db = databaseHelper.getDatabase();
        db.delete(ContentColumns.TABLE_NAME, null, null);
    }

    /**
     * Sets given status to the given record.
     *
     * @param recordId   record id.
     * @param readStatus status of item for read status.
     */
    public void setReadStatus(final long recordId, final boolean readStatus) {
        // Targets one row by record id, unlike the download-status updates that match file id and
        // version.
        final Database db = databaseHelper.getDatabase();

        Map<String, Object> cv = new HashMap<>();
        cv.put(ContentColumns.READ_STATUS, readStatus);

        db.update(ContentColumns.TABLE_NAME, cv, ContentColumns.ID + " = ?", new String[] { String.valueOf(recordId) });
    }

    /**
     * Creates a file on device from the given content item.
     *
     * @param contentItem {@link ContentItem}.
     */
    public void createLocalFile(final ContentItem contentItem) {
        // Creates an empty file only when none exists; createNewFile does not create missing
        // parent directories and throws IOException then, which is logged.
        final File directory = contentItem.getFile();
        if (!directory.exists()) {
            try {
                final boolean result = directory.createNewFile();
                if (!result) {
                    LOG.error("file creating failed");
                }
            } catch (IOException ioEx) {
                LOG.error("Exception", ioEx);
            }
        }
    }

    /**
     * Return number of new items.
     *
     * @return number of new items.
     */
    @Override
    public int getNewItemCount() {
        // Runs the countNewItems query on each call; nothing is cached.
        return countNewItems();
    }

    /**
     * Deletes cached files and folders and clears the content table.
     *
     * @return {@link List} of files that could not be deleted.
     */
    public List<File> collectFilesForCleanup() {
        // Files go first so the later directory deletion meets emptier folders, and the table is
        // cleared last because both steps read their paths from it.
        final List<File> files = collectDeletableFiles();
        files.addAll(collectFolderFiles());
        clearAll();
        return files;
    }
    /**
     * Delete files for given content item.
     *
     * @param item {@link ContentItem}.
     */
    public void deleteItemFiles(final ContentItem item) {
        // Also removes the temporary file derived from the same path.
        FileUtils2.deleteFile(item.getSystemPath());
        FileUtils2.deleteFile(FileUtils2.getTempFileName(item.getSystemPath()));
    }

    /**
     * Deletes all on demand files in the db.
     *
     * @return number of deleted files
     */
    public int deleteOnDemandFiles() {
        // Counts only files that existed and were deleted; missing files are skipped and failures
        // are logged.
        final Queryable db = databaseHelper.getDatabase();
        int deletedFiles = 0;
        RowCursor cursor = null;
        try {
            cursor = db.query(ContentColumns.TABLE_NAME, null,
                    ContentColumns.IS_FOLDER + " = 0 AND " + ContentColumns.ON_DEMAND + " = 1", null);

            while (cursor.moveToNext()) {
                final ContentItem contentItem = readContentItem(cursor, false, ROOT_ID);
                final File file = new File(contentItem.getSystemPath());

                if (!file.exists()) {
                    continue;
                } else if (file.delete()) {
                    deletedFiles++;
                } else {
                    LOG.debug("Could not delete:{}", contentItem.getSystemPath());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        // Runs after the loop whatever the per-file outcome, so every on-demand row is marked not
        // downloaded even if its file could not be deleted.
        resetDownloadStatusOnDemand();
        return deletedFiles;
    }

    /**
     * Return active filters.
     *
     * @return {@link Set} name of the active filter.
     */
    public Set<String> getActiveFilters() {
        // Active labels parsed from settings; absent settings give an empty set, and the result is
        // a new set on each call.
        return parseLabels(settings.get(ACTIVE_FILTERS_FLAG).asString().or(""));
    }

    /**
     * List content items in the database.
     *
     * @return {@link List} of {@link ContentItem}s.
     */
    public List<ContentItem> listAllItems() {
        // Lists the latest valid version of every visible file across all folders, sorted by name
        // and not passed through filterItems, so filteredCount is untouched.
        final List<ContentItem> items = new LinkedList<>();
        final Queryable db = databaseHelper.getDatabase();

        RowCursor cursor = null;
        // No parent id condition, so files from every folder are included; folder rows are
        // excluded.
        final String selection = "(" + ContentColumns.IS_FOLDER + "=0 " + ") AND " + notBeforeClause();
        cursor = db.queryGrouped(ContentColumns.TABLE_NAME, CONTENT_COLUMNS,
                selection, null, ContentColumns.FILE_ID,
                latestVersionWhere(), null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final ContentItem contentInfo = readContentItem(cursor, false, ROOT_ID);
                    items.add(contentInfo);
                }
            } finally {
                closeCursor(cursor);
            }
        }
        return sortItems(items, SortField.SORT_BY_NAME.getID());
    }

    /**
     * Find content versions by fileId.
     *
     * @param fileId id of the file.
     * @return query result {@link List} of {@link ContentItem} version with given id.
     */
    public List<ContentItem> findVersions(final int fileId) {
        // Uses the readable database, unlike the other queries.
        final Queryable database = databaseHelper.getReadableDatabase();
        final List<ContentItem> versionList = new LinkedList<>();

        RowCursor cursor = null;
        try {
            String selection = "( " + ContentColumns.FILE_ID + " = ?" + ") AND "
                    +"(" + ContentColumns.NOT_BEFORE + "< ?)";
            // Every stored version whose not_before is before now, newest first; there is no
            // grouping and no not_after check, so expired versions are included.
            cursor = database.queryGrouped(ContentColumns.TABLE_NAME, CONTENT_COLUMNS,
                    selection, new String[] {String.valueOf(fileId),
                            String.valueOf(DateUtils2.getCurrentMillis())}, null,null, ContentColumns.FILE_VERSION+" DESC");

            while (cursor.moveToNext()) {
                final ContentItem item = readContentItem(cursor, false, ROOT_ID);
                versionList.add(item);
            }
        } finally {
            closeCursor(cursor);
        }

        return versionList;
    }

    /**
     * Queries in the given folder and returns found items.
     *
     * @param parentId parent Id
     * @return {@link List} of {@link ContentItem}
     */
    public List<ContentItem> listChildren(final long parentId) {
        // Lists the direct children of parentId in two passes: files grouped to their latest valid
        // version, then folder rows with no version or date check; both are merged, sorted by
        // name, then filtered and sorted again.
        final List<ContentItem> items = new LinkedList<>();
        final Queryable db = databaseHelper.getDatabase();
        LOG.info("current time is: {}", new Date(DateUtils2.getCurrentMillis()).toString());
        RowCursor cursor = null;
        try {
            String selection = "(" + ContentColumns.PARENT_ID + " = ?" + ") AND "
                    +"(" + ContentColumns.IS_FOLDER + "=0 " + ") AND "
                    + notBeforeClause();
            // Grouping by file id collapses versions so each file appears once.
            cursor = db.queryGrouped(ContentColumns.TABLE_NAME, CONTENT_COLUMNS,
                    selection, new String[] {String.valueOf(parentId)}, ContentColumns.FILE_ID,
                    latestVersionWhere(), null);

            while (cursor.moveToNext()) {
                final ContentItem item = readContentItem(cursor, false, ROOT_ID);
                items.add(item);
            }
        } finally {
            closeCursor(cursor);
        }


        // Reuses the cursor variable; the first cursor is already closed by the finally above.
        try {
            String selection = "(" + ContentColumns.PARENT_ID + " = ?" + ") AND "
                    +"(" + ContentColumns.IS_FOLDER + "= 1)";
            cursor = db.queryAll(ContentColumns.TABLE_NAME, CONTENT_COLUMNS,
                    selection, new String[] {String.valueOf(parentId)}, null,null,null,null);

            while (cursor.moveToNext()) {
                final ContentItem item = readContentItem(cursor, false, ROOT_ID);
                items.add(item);
            }
        } finally {
            closeCursor(cursor);
        }

        // Folder rows go through ContentFilter along with files.
        return filterItems(sortItems(items, SortField.SORT_BY_NAME.getID()));
    }

    /**
     * Counts downloaded items.
     *
     * @return count of downloaded items.
     */
    public int countDownloaded() {
        final Queryable db = databaseHelper.getDatabase();
        int count = 0;
        // Downloaded rows are filtered before grouping, so max(file_version) only sees downloaded
        // versions: a file with version 2 downloaded and version 3 not still counts, through
        // version 2.
        RowCursor cursor = db.queryGrouped(ContentColumns.TABLE_NAME, new String[]{ContentColumns.FILE_ID},
                ContentColumns.IS_FOLDER + "=0 AND " + ContentColumns.DOWNLOAD_STATUS + "=1" +
                        " AND " + notBeforeClause(), null,
                ContentColumns.FILE_ID, latestVersionWhere(), null);

        try {
            count = cursor.getCount();
        } finally {
            closeCursor(cursor);
        }

        return count;
    }
    /**
     * Summarises the direct file children of a folder: count is the number of file-id groups, size
     * sums file_size over the returned rows, and unread counts rows whose read_status is 0.
     * Subfolders and their contents are not included.
     */
    public FolderInfo getFolderSummary(final long folder){
        final Queryable db = databaseHelper.getDatabase();
        RowCursor cursor = null;
        int unreadFiles = 0;
        long folderSize = 0L;
        int count = 0;
        try {
            String selection = "(" + ContentColumns.PARENT_ID + " = ?" + ") AND "
                    +"(" + ContentColumns.IS_FOLDER + "=0 " + ") AND "
                    + notBeforeClause();
            cursor = db.queryGrouped(ContentColumns.TABLE_NAME, CONTENT_COLUMNS,
                    selection, new String[] {String.valueOf(folder)}, ContentColumns.FILE_ID,
                    latestVersionWhere(), null);
            // getCount gives the number of groups and is read before iterating.
            count = cursor.getCount();
            while (cursor.moveToNext()) {
                folderSize += cursor.getLong(cursor.getColumnIndex(ContentColumns.FILE_SIZE));
                if(cursor.getInt(cursor.getColumnIndex(ContentColumns.READ_STATUS))== 0){
                    unreadFiles++;
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return new FolderInfo(count,folderSize,unreadFiles);
    }
    /**
     * Gets filter flag.
     *
     * @return filter flags.
     */
    public int getFilterFlag() {
        // Default used when no filter flag is stored.
        return settings.get(FILTER_FLAG).asInteger().or(31);
    }

    /**
     * Finds file by fileId and fileVersion.
     *
     * @param fileId      id of the file.
     * @param fileVersion version of the file.
     * @return query result {@link ContentItem}
     */
    public ContentItem findByFileVersion(final int fileId, final int fileVersion) {
        // Returns the first row with this file id and version, or null.
        String selection = ContentColumns.FILE_ID + EQUALS_AND_CLAUSE + ContentColumns.FILE_VERSION + "=? ";
        return queryFirst(selection, new String[] {String.valueOf(fileId),
                String.valueOf(fileVersion)}, null, null, false, ROOT_ID);
    }

    /**
     * Returns {@link ContentItem} that has given id as bellow.
     * Returns null if not found any.
     *
     * @param id id of the item.
     * @return {@link ContentItem}.
     */
    public ContentItem findById(final long id) {
        // Looks up by row id; null when absent.
        return queryFirst(ContentColumns.ID + " = ?", new String[] { String.valueOf(id) }, null, null, false, ROOT_ID);
    }
}
