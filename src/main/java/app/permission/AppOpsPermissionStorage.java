/*
 * Persists two per-permission boolean flags, one for whether a permission was granted and one for
 * whether the revoked message was sent, each in its own preference store fetched from the lookup
 * at construction. Keys inside each store are the permission type's toString value. Reads default
 * to false when nothing has been written. Each setter writes a one-entry editor and returns the
 * store's write result.
 */
package app.permission;

import com.google.inject.Inject;

import app.permissions.ManagedPermissionType;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

public final class AppOpsPermissionStorage {

    public static final Companion Companion = new Companion();

    private static final String WAS_GRANTED_KEY = "app_ops_permissions_was_granted";
    private static final String REVOKED_MESSAGE_SENT_KEY = "app_ops_permissions_revoked_message_was_sent";

    /**
     * Holds the granted flags; the revoked-message flags live in a separate store, so the same
     * permission key can appear in both without clashing.
     */
    private final PreferenceStore grantedStorage;
    private final PreferenceStore revokedMessageStorage;

    @Inject
    public AppOpsPermissionStorage(ValueLookup deviceStorageProvider) {
        PreferenceStore grantedStore = deviceStorageProvider.getStorage(WAS_GRANTED_KEY);
        this.grantedStorage = grantedStore;
        PreferenceStore revokedStore = deviceStorageProvider.getStorage(REVOKED_MESSAGE_SENT_KEY);
        this.revokedMessageStorage = revokedStore;
    }

    public boolean wasGranted(ManagedPermissionType permissionType) {
        return grantedStorage.getBoolean(permissionType.toString(), false);
    }

    public boolean wasRevokedMessageSent(ManagedPermissionType permissionType) {
        return revokedMessageStorage.getBoolean(permissionType.toString(), false);
    }

    public boolean setGranted(ManagedPermissionType permissionType, boolean granted) {
        PreferenceEditor editor = new PreferenceEditor(false).put(permissionType.toString(), granted);
        return grantedStorage.write(editor);
    }

    public boolean setRevokedMessageSent(ManagedPermissionType permissionType, boolean sent) {
        PreferenceEditor editor = new PreferenceEditor(false).put(permissionType.toString(), sent);
        return revokedMessageStorage.write(editor);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
