package commands;

import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric answers every URI permission check as granted (the platform's grants service is a
 * null stand-in). Android grants a URI that the app holds a persisted grant for, or that lies under
 * a granted folder tree: this answers from the content resolver's persisted grants the same way.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PersistedUriGrantShadow extends ShadowContextImpl {
    @Implementation
    protected int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        for (UriPermission grant : RuntimeEnvironment.getApplication().getContentResolver().getPersistedUriPermissions()) {
            boolean read = (modeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 || grant.isReadPermission();
            boolean write = (modeFlags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0 || grant.isWritePermission();
            if (uri != null && read && write && uri.toString().startsWith(grant.getUri().toString())) {
                return PackageManager.PERMISSION_GRANTED;
            }
        }
        return PackageManager.PERMISSION_DENIED;
    }
}
