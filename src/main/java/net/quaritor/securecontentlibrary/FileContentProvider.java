/*
 * Exposes file query, insert, open and delete through an injected helper, gating each call on the
 * file content permission and on hasAccess. hasAccess caches the sandbox prefix from the app
 * package name on first use. It then treats secure files, key files, databases and the certificate
 * store under that prefix as sensitive, which only isSotiCaller can unlock; every other path is
 * allowed. Paths are normalized before the prefix test, so dot segments cannot move a path outside
 * or inside the sandbox.
 */
package net.quaritor.securecontentlibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.inject.Inject;

import app.provider.FileProvider2;
import app.storage2.PathProvider;

import allowedapps.AppPermission;

import java.io.FileNotFoundException;
import java.util.ArrayDeque;
import java.util.Deque;

import net.quaritor.VerifiedContentProvider;

public class FileContentProvider extends VerifiedContentProvider {
    static final String AUTHORITY = "net.quaritor.mobicontrol.fileContent";
    @Inject
    private FileProvider2 contentProviderHelper;
    @Inject
    private PathProvider environment;
    private String sandbox;

    /**
     * Removes empty and "." segments and resolves ".." against earlier ones: "/a/./b/../c" gives
     * "/a/c". A ".." at the root is dropped because pollLast on an empty deque returns null. "/"
     * stays "/", a relative path stays relative, and a null path gives "".
     */
    private static String normalizedPath(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return "";
        }
        Deque<String> segments = new ArrayDeque<>();
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || ".".equals(segment)) {
                continue;
            }
            if ("..".equals(segment)) {
                segments.pollLast();
            } else {
                segments.addLast(segment);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String segment : segments) {
            if (builder.length() > 0 || path.startsWith("/")) {
                builder.append('/');
            }
            builder.append(segment);
        }
        if (builder.length() == 0 && path.startsWith("/")) {
            builder.append('/');
        }
        return builder.toString();
    }

    private boolean isInAgentSandbox(Uri uri) {
        // A plain string prefix test; hasAccess sets sandbox before reaching here, since
        // startsWith(null) would throw.
        return normalizedPath(uri).startsWith(this.sandbox);
    }

    // Secure files, key files, databases and the client certificate store inside the agent sandbox
    private boolean isSensitiveFile(Uri uri) {
        if (!isInAgentSandbox(uri)) {
            return false;
        }
        // With sandbox prefix P, the path P + "/files/secure_file1" gives relative path
        // "/files/secure_file1" and file name "secure_file1", which matches the first rule; a path
        // with no slash is taken whole as the file name.
        String relativePath = normalizedPath(uri).substring(this.sandbox.length());
        String fileName = relativePath.substring(relativePath.lastIndexOf('/') + 1);
        return fileName.startsWith("secure_file") || "dbkey".equals(fileName) || relativePath.startsWith("/databases/") || "client_cert.bks".equals(fileName);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The permission check runs first, so a caller that fails it never triggers the sandbox
        // setup; rejected deletes report zero rows.
        if (isVerifiedCaller(AppPermission.FILE_CONTENT) && hasAccess(uri)) {
            return this.contentProviderHelper.deleteFile(uri);
        }
        return 0;
    }

    String getAuthority() {
        return AUTHORITY;
    }

    PathProvider getEnvironment() {
        return this.environment;
    }

    boolean hasAccess(Uri uri) {
        // Cached after the first call, so later changes to the environment's package name are not
        // seen.
        if (this.sandbox == null) {
            this.sandbox = getEnvironment().getAppPackageName();
        }
        // Sensitive files need isSotiCaller to pass as well; all other files pass once the
        // permission check has.
        if (isSensitiveFile(uri)) {
            return isSotiCaller(uri);
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Rejected inserts, opens and queries all return null.
        if (isVerifiedCaller(AppPermission.FILE_CONTENT) && hasAccess(uri)) {
            return this.contentProviderHelper.insert(uri);
        }
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (isVerifiedCaller(AppPermission.FILE_CONTENT) && hasAccess(uri)) {
            return this.contentProviderHelper.openFile(uri, mode);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isVerifiedCaller(AppPermission.FILE_CONTENT) && hasAccess(uri)) {
            return this.contentProviderHelper.query(uri);
        }
        return null;
    }
}
