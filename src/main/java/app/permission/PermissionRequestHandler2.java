/*
 * Runtime permission handler that asks the user through the system dialog. Pending permissions are
 * the app's dangerous permissions minus three groups: the non-essential set, those already
 * granted, and those needing consent. The dangerous list is loaded once and cached. A single flag
 * allows one outstanding dialog request until resetRequestState clears it. Silent granting always
 * fails, so callers must fall back to the UI.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.collections.CollectionsKt;

@Singleton
public class PermissionRequestHandler2 extends MigrationStatus {

    public static final Companion Companion = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(PermissionRequestHandler2.class);
    private final Set<String> nonEssentialPermissions;
    /**
     * Starts empty, and an empty cache is treated as not loaded, so a failed or empty lookup is
     * retried on the next call.
     */
    private List<String> cachedDangerousPermissions;
    public final PermissionResultHelper resultHelper;
    /**
     * Set when a dialog request is posted and cleared only by resetRequestState.
     */
    private boolean requestPending;

    @Inject
    public PermissionRequestHandler2(
            Context context,
            @Named("non essential permissions") Set<String> nonEssentialPermissions,
            PermissionResultHelper permissionResultHelper) {
        super(context);
        this.nonEssentialPermissions = nonEssentialPermissions;
        cachedDangerousPermissions = CollectionsKt.emptyList();
        resultHelper = permissionResultHelper;
    }

    private static void requestPermissionsOnUi(Activity activity,
                                               List<String> pendingPermissions, PermissionRequestCode requestCode) {
        activity.requestPermissions(
                pendingPermissions.toArray(new String[0]), requestCode.getRequestCode());
    }

    private List<String> loadDangerousPermissions() {
        if (!(cachedDangerousPermissions.isEmpty())) {
            return cachedDangerousPermissions;
        }
        try {
            cachedDangerousPermissions = listDangerousPermissions();
        } catch (PermissionException2 permissionException) {
            LOG.error("failed to retrieve permissions", permissionException);
        }
        return cachedDangerousPermissions;
    }

    @Override
    public boolean requestPermissions(Activity activity,
                                      List<String> permissions, PermissionRequestCode requestCode) {
        if (requestPending || activity == null) {
            return false;
        }
        // The dialog is posted to the UI thread but the flag is set at once, so a second call
        // right after returns false even before the dialog shows.
        activity.runOnUiThread(() -> requestPermissionsOnUi(activity, permissions, requestCode));
        requestPending = true;
        return true;
    }

    @Override
    public boolean shouldShowRationale(Activity activity, Collection<String> rejectedPermissions) {
        if (rejectedPermissions.isEmpty()) {
            return false;
        }
        Iterator<String> itr = rejectedPermissions.iterator();
        while (itr.hasNext()) {
            String permission = itr.next();
            // Returns true as soon as one rejected permission has
            // shouldShowRequestPermissionRationale false, and false only if all return true. For
            // example, [CAMERA, CONTACTS] with CONTACTS false gives true.
            if (!(activity.shouldShowRequestPermissionRationale(permission))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<String> getPendingPermissions() {
        List<String> pending = new ArrayList<>();
        // A failed lookup gives an empty pending list for this call.
        for (String permission : loadDangerousPermissions()) {
            if (nonEssentialPermissions.contains(permission)) {
                continue;
            }
            if (isGranted(permission)) {
                continue;
            }
            // Permissions in the consent set are excluded even when not granted.
            if (resultHelper.requiresConsent(permission)) {
                continue;
            }
            pending.add(permission);
        }
        return CollectionsKt.toList(pending);
    }

    @Override
    public void resetRequestState() {
        requestPending = false;
    }

    @Override
    public boolean grantSilently(final List<String> permissions) {
        // Always false, so the coordinator's fallback depends on whether the first permission is
        // already granted.
        LOG.debug("Silent grant not supported ATM");
        return false;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
