/*
 * Content provider that lets a caller whose uid passes isUidTrusted take several actions. It can
 * read this agent's database tables, list directories or open files under named path tokens,
 * signal that the agent is ready to migrate, and request agent uninstall. URI_MATCHER routes
 * requests over the paths agent, table/X, table_filter/X, files/X and file/X/Y. Each entry point
 * injects the @Inject fields on first use and then runs verifyOrFail. call and delete catch a
 * failed check and return null or 0. query and openFile let its SecurityException reach the
 * caller. insert, update and getType do nothing.
 */
package net.quaritor.mobicontrol.migration;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import app.sqlite.CursorWrapper;
import app.sqlite.RowCursor;

import com.google.inject.Inject;

import app.certificate.PackageSignatureVerifier;
import app.certificate.WrappedMobiControlException;

import app.database.DatabaseHelper;

import app.text.Joiner2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.appcontrol.AgentUninstallService;
import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

public class MigrationDataProvider extends ContentProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationDataProvider.class);
    /**
     * Authority under which all URI patterns are registered; it also appears in the access-denied
     * message.
     */
    static final String AUTHORITY = "net.quaritor.mobicontrol.migration";
    private static final String READ_MODE = "r";
    /**
     * A files/X URI has exactly two segments; more segments mean a subdirectory below the token
     * path.
     */
    private static final int QUERY_PATH_SEGMENT_SIZE = 2;
    private static final String PERCENTAGE_CHAR = "%";
    /**
     * Percent-encoded form of %, turned back into a literal % when the tail of a files URI is
     * rebuilt.
     */
    private static final String PERCENTAGE_ESCAPED_CHAR = "%25";

    public static final String AGENT_PATH = "agent";
    public static final String TABLE_PATH = "table";
    public static final String TABLE_FILTER_PATH = "table_filter";
    public static final String FILES_PATH = "files";
    public static final String FILE_PATH = "file";
    /**
     * Match codes returned by URI_MATCHER, used by delete, openFile and query to pick an action.
     */
    private static final int AGENT = 1;
    private static final int TABLE = 2;
    private static final int FILES = 3;
    private static final int FILE = 4;
    private static final int TABLE_FILTER = 5;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Column names of the cursor built by getFiles: the entry name, then whether it is a
     * directory.
     */
    public static final String FILE_NAME_FIELD = "package_file";
    public static final String FILE_TYPE_FIELD = "file_type";
    /**
     * call method name that triggers the ready-to-migrate message.
     */
    public static final String METHOD_ON_AGENT_READY = "onAgentReady";

    /**
     * Its getPathTokens map turns the token segment of a URI into a base directory path.
     */
    @Inject
    private PathProvider environment;
    @Inject
    private DatabaseHelper databaseHelper;
    @Inject
    private PackageSignatureVerifier verifier;
    @Inject
    private MessageBus messageBus;
    @Inject
    private AgentUninstallService agentUninstallService;

    private final AtomicBoolean isInitialized = new AtomicBoolean(false);

    static {
        // "agent" must match exactly, table/X and files/X take one segment, and file/X/Y takes
        // two.
        URI_MATCHER.addURI(AUTHORITY, AGENT_PATH, AGENT);
        URI_MATCHER.addURI(AUTHORITY, TABLE_PATH + "/*", TABLE);
        URI_MATCHER.addURI(AUTHORITY, TABLE_FILTER_PATH + "/*", TABLE_FILTER);
        URI_MATCHER.addURI(AUTHORITY, FILES_PATH + "/*", FILES);
        URI_MATCHER.addURI(AUTHORITY, FILE_PATH + "/*/*", FILE);
    }

    /**
     * Returns the text after the first occurrence of tag plus one separator character, with a
     * trailing slash added. For example, tag data in .../files/data/sub/dir gives sub/dir/.
     */
    private static String buildLastSegmentPath(String uri, String tag) {
        uri = uri.replace(PERCENTAGE_ESCAPED_CHAR, PERCENTAGE_CHAR);
        return uri.substring(uri.indexOf(tag) + tag.length() + 1) + "/";
    }

    /**
     * The second segment is looked up as a path token. For URIs deeper than files/X, the remaining
     * tail is appended. For example, files/data/sub gives the data token path followed by sub/.
     * With two segments, an unknown token yields null, which getFiles turns into an empty cursor.
     */
    private String constructPathForQuery(Uri queryUri) {
        LOGGER.debug("pathsegments {} pathsegments {} ", queryUri.getLastPathSegment(), queryUri.getPathSegments());
        if (queryUri.getPathSegments().size() > QUERY_PATH_SEGMENT_SIZE) {
            LOGGER.debug("path else {} buildPathSegment {}", queryUri.getPathSegments().get(1), buildLastSegmentPath(queryUri.toString(), queryUri.getPathSegments().get(1)));
            return environment.getPathTokens().get(queryUri.getPathSegments().get(1)) + buildLastSegmentPath(queryUri.toString(), queryUri.getPathSegments().get(1));
        } else {
            LOGGER.debug("path else {} ", queryUri.getPathSegments().get(1));
            return environment.getPathTokens().get(queryUri.getPathSegments().get(1));
        }

    }

    private static Object[] createColumnObject(File file) {
        // Row values must follow the column order declared in getFiles: name, then isDirectory as
        // a Boolean.
        return new Object[]{file.getName(), file.isDirectory()};
    }

    private static Cursor getFiles(String pathBase) {
        LOGGER.debug("begin path {} ", pathBase);
        // A null base, or a path that listFiles cannot list (not a directory, or an I/O error),
        // gives an empty cursor rather than an error.
        File[] files = pathBase == null ? null : new File(pathBase).listFiles();

        MatrixCursor filesCursor = new MatrixCursor(new String[]{FILE_NAME_FIELD, FILE_TYPE_FIELD});
        if (files != null) {
            for (File file : files) {
                filesCursor.addRow(createColumnObject(file));
            }
        }
        return filesCursor;
    }

    private RowCursor getTableData(String tableName) {
        // Selects every column and row of the named table; query casts the result to CursorWrapper
        // to reach the Android cursor.
        return databaseHelper.getDatabase().query(tableName, null, null, null);
    }

    /**
     * Same query with a caller-supplied WHERE clause and arguments, used for table_filter URIs.
     */
    private RowCursor getTableData(String tableName, String selection, String[] selectionArgs) {
        return databaseHelper.getDatabase().query(tableName, null, selection, selectionArgs);
    }

    private void initialize() {
        if (isInitialized.compareAndSet(false, true)) {
            // Manually load all instance fields annotated with @Inject
            InjectorAccess.getInjector().injectMembers(this);
        }
    }

    private void onAgentReady() {
        // Sends an AGENT_READY_TO_MIGRATE message with an empty payload; nothing is returned to
        // the caller.
        Message2 message = Message2.create("net.quaritor.mobicontrol.AGENT_READY_TO_MIGRATE", "");
        messageBus.sendMessage(message);
    }

    private ParcelFileDescriptor openAnyFile(String pathBase, String fileName) throws FileNotFoundException {
        // Joins the token path and file name with the platform separator; for example, token path
        // P and name a.log give P/a.log. skipNulls drops a null token, leaving just fileName.
        String baseTokenPath = environment.getPathTokens().get(pathBase);
        String fullFilePath = Joiner2.withSeparator(File.separator).skipNulls().join(baseTokenPath, fileName);

        LOGGER.info("Trying to open a file {}", fullFilePath);
        // Opened read-only; FileNotFoundException from open propagates to the caller.
        return ParcelFileDescriptor.open(new File(fullFilePath), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private void verifyOrFail() throws WrappedMobiControlException {
        int uid = Binder.getCallingUid();

        if (verifier.isUidTrusted(uid)) {
            LOGGER.debug("Signature of caller is verified");
        } else {
            LOGGER.warn("Process {} attempted to access without proper rights", uid);
            throw new SecurityException("No access allowed to authority " + AUTHORITY);
        }

    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        LOGGER.debug("received call for method : {}", method);
        try {
            initialize();
            verifyOrFail();
            // Only onAgentReady is handled; other method names do nothing, and the result is
            // always null.
            if (METHOD_ON_AGENT_READY.equals(method)) {
                onAgentReady();
            }
        } catch (WrappedMobiControlException | SecurityException e) {
            LOGGER.error("signature verification failed ", e);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LOGGER.debug("Starting delete for uri : {} ", uri);
        try {
            initialize();
            verifyOrFail();
            // Only the exact agent URI triggers uninstallAgent; the returned row count is always
            // 0.
            int match = URI_MATCHER.match(uri);
            if (match == AGENT) {
                agentUninstallService.uninstallAgent();
            }
        } catch (WrappedMobiControlException | SecurityException e) {
            LOGGER.error("signature verification failed ", e);
        }

        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; initialize injects the fields lazily on the first request.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // initialize runs outside the try, and only WrappedMobiControlException is caught below. A
        // SecurityException from verifyOrFail, and the FileNotFoundException thrown for a bad mode
        // or URI, therefore reach the caller.
        initialize();
        try {
            verifyOrFail();
            // Only mode "r" is accepted; any other mode, such as "rw", ends in
            // FileNotFoundException.
            if (READ_MODE.equals(mode)) {
                int match = URI_MATCHER.match(uri);
                if (match == FILE) {
                    // For file/X/Y, segment 1 is the path token X and the last segment Y is the
                    // file name. For example, file/logs/a.log opens a.log under the logs token
                    // path.
                    return openAnyFile(uri.getPathSegments().get(1), uri.getLastPathSegment());
                }
                LOGGER.warn("Invalid uri: {}", uri);
                throw new FileNotFoundException("Cannot find file " + uri);
            }
            LOGGER.warn("Only 'r' mode is supported");
            throw new FileNotFoundException("Invalid file mode '" + mode + "' for " + uri);
        } catch (WrappedMobiControlException e) {
            LOGGER.error("Error while verification ", e);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LOGGER.debug("Starting CP query for {}", uri);

        initialize();
        try {
            verifyOrFail();
            int match = URI_MATCHER.match(uri);
            if (match == UriMatcher.NO_MATCH && uri.getPathSegments().size() > QUERY_PATH_SEGMENT_SIZE && FILES_PATH.equals(uri.getPathSegments().get(0))) {
                match = FILES;
            }
            LOGGER.debug("URI Matching found: {}", match);
            switch (match) {
                case TABLE:
                    // The table name is the last segment. getCursor unwraps the Android Cursor for
                    // the client, and a RowCursor of another type would fail with
                    // ClassCastException.
                    CursorWrapper tableCursor = (CursorWrapper) getTableData(uri.getLastPathSegment());
                    return tableCursor.getCursor();
                case FILES:
                    return getFiles(constructPathForQuery(uri));
                case TABLE_FILTER:
                    CursorWrapper tableFilterCursor = (CursorWrapper) getTableData(uri.getLastPathSegment(), selection, selectionArgs);
                    return tableFilterCursor.getCursor();
                default:
                    // Unmatched URIs, including agent and file/X/Y, return null rather than
                    // throwing.
                    LOGGER.warn("Don't know how to query URI: {}", uri);
                    return null;
            }
        } catch (WrappedMobiControlException e) {
            LOGGER.error("Exception while query", e);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are ignored and report zero rows, just as insert returns null without storing
        // anything.
        return 0;
    }
}
