/*
 * Permission handler that never shows a system dialog; it grants the app's own dangerous
 * permissions directly through AppPermissionSetter. A UI request is answered by a silent grant and
 * rationale is never shown. Pending permissions are the dangerous ones not yet granted, and a
 * lookup failure counts as nothing pending.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import error.wrapper.ConfigFailure;
import app.function.Function1;
import app.legacy.AppPermissionSetter;
import app.stream.FluentStream;

public class LegacyPermissionHandler extends MigrationStatus {

    private static final Logger LOG = LoggerFactory.getLogger(LegacyPermissionHandler.class);
    private final AppPermissionSetter permissionManager;

    @Inject
    public LegacyPermissionHandler(Context context) {
        super(context);
        permissionManager = new AppPermissionSetter(context);
    }

    /**
     * Always acts on this app's own package name, taken from the context.
     */
    private void setPermissionState(String permission, boolean shouldGrant) throws ConfigFailure {
        LOG.debug("{} permission {}", shouldGrant ? "Granting" : "Revoking", permission);
        if (shouldGrant) {
            permissionManager.grantPermission(getContext().getPackageName(), permission);
        } else {
            permissionManager.revokePermission(getContext().getPackageName(), permission);
        }
    }

    @Override
    public boolean requestPermissions(Activity activity, List<String> permissions, PermissionRequestCode requestCode) {
        // The activity and request code are ignored; the result is whether every permission was
        // granted silently.
        return grantSilently(permissions);
    }

    @Override
    public boolean shouldShowRationale(Activity activity, Collection<String> deniedPermissions) {
        return false;
    }

    @Override
    public List<String> getPendingPermissions() {
        try {
            return FluentStream.of(listDangerousPermissions())
                    .filter(new Function1<Boolean, String>() {
                        @Override
                        public Boolean invoke(String permission) {
                            return !isGranted(permission);
                        }
                    })
                    .toList();
        } catch (PermissionException2 e) {
            LOG.debug("Ignoring warning, {}", e.toString());
            return new ArrayList<>();
        }
    }

    @Override
    public void resetRequestState() {
        // Nothing to reset.
    }

    @Override
    public boolean grantSilently(List<String> permissions) {
        try {
            // Stops at the first failing permission and returns false, and permissions granted
            // before it stay granted. For example, [A, B, C] failing on B leaves A granted and C
            // untouched.
            for (String permission : permissions) {
                setPermissionState(permission, true);
            }
            return true;
        } catch (ConfigFailure e) {
            LOG.debug("Failed to grant permissions, err={}", e.toString());
            return false;
        }
    }
}
