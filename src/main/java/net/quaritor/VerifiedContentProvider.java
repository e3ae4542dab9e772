package net.quaritor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import allowedapps.AllowedAppsRepository;
import allowedapps.AppPermission;

import app.certificate.PackageSignatureVerifier;
import app.certificate.WrappedMobiControlException;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A content provider whose operations are served only to apps that the server allowed by signing
 * certificate (the allowed apps' repository). Providers are created before the application, so the
 * members are injected on first use. An operation a subclass does not serve answers nothing.
 */
public abstract class VerifiedContentProvider extends ContentProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(VerifiedContentProvider.class);

    @Inject
    private PackageSignatureVerifier signatureVerifier;
    @Inject
    private AllowedAppsRepository allowedApps;

    private boolean initialized;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Injects the members; subclasses that keep more state set it up here, after this.
     */
    protected void initialize() {
        InjectorAccess.getInjector().injectMembers(this);
    }

    private synchronized void ensureInitialized() {
        if (!initialized) {
            initialize();
            initialized = true;
        }
    }

    /**
     * True when one of the calling uid's packages is signed with a certificate allowed for the
     * permission.
     */
    protected final boolean isVerifiedCaller(AppPermission permission) {
        ensureInitialized();
        int uid = Binder.getCallingUid();
        PackageManager packageManager = getContext().getPackageManager();
        String[] packages = packageManager.getPackagesForUid(uid);
        List<String> packageNames = packages == null ? Collections.<String>emptyList() : Arrays.asList(packages);
        try {
            signatureVerifier.enforceUid(uid, allowedApps.createSignatureMatcher(packageNames, permission));
            return true;
        } catch (WrappedMobiControlException | SecurityException e) {
            LOGGER.error("Caller {} is not allowed to use {}", packageNames, permission, e);
            return false;
        }
    }

    /**
     * True when the caller is signed with the agent maker's own certificate.
     */
    protected final boolean isSotiCaller(Uri uri) {
        ensureInitialized();
        try {
            signatureVerifier.verifyCallerSignature(uri);
            return true;
        } catch (SecurityException e) {
            LOGGER.error("Caller of {} is not verified", uri, e);
            return false;
        }
    }

    protected final String getCallingPackageName() {
        return getCallingPackage();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
