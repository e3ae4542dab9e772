/*
 * Tracks permissions that need user consent: the injected set names them, and a preference store
 * resolved as consent_requiring_permissions records the answer for each. Also turns dialog result
 * arrays into the list of denied permissions.
 */
package app.permission;

import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;

public final class PermissionResultHelper {
    /**
     * Stored under each permission name; 0, the read default, means no answer has been recorded
     * yet.
     */
    private static final int STATE_GRANTED = 1;
    private static final int STATE_DENIED = 2;
    private static final int PERMISSION_DENIED_RESULT = PackageManager.PERMISSION_DENIED;

    private final PreferenceStore deviceStorage;
    private final Set<String> consentPermissions;

    @Inject
    public PermissionResultHelper(ValueLookup deviceStorageProvider, @Named("consent_requiring_permissions") Set<String> consentRequiringPermissions) {
        consentPermissions = consentRequiringPermissions;
        deviceStorage = deviceStorageProvider.resolveDefault("consent_requiring_permissions");
    }

    public final void setGrantState(String permission, boolean granted) {
        int state = granted ? STATE_GRANTED : STATE_DENIED;
        // Keyed by the permission string; for example, denying RECORD_AUDIO stores 2 under that
        // name.
        deviceStorage.apply(new PreferenceEditor(false).putInt(permission, state));
    }

    public final List<String> getPendingConsentPermissions() {
        List<String> pending = new ArrayList<>();
        for (String permission : consentPermissions) {
            // A consent permission stays pending until some answer, granted or denied, has been
            // recorded.
            if (!hasRecordedState(permission)) {
                pending.add(permission);
            }
        }
        return pending;
    }

    public final List<String> getConsentPermissions() {
        return CollectionsKt.toList(consentPermissions);
    }

    public final List<String> getDeniedPermissions(String[] permissions, int[] grantResults) {
        List deniedList = new ArrayList();
        // Arrays of different lengths give an empty list rather than a partial match. Otherwise
        // each denied result picks the permission at the same index: [A, B] with [GRANTED, DENIED]
        // gives [B].
        if (permissions.length == grantResults.length) {
            int resultLength = grantResults.length;
            for (int i = 0; i < resultLength; i++) {
                if (grantResults[i] == PERMISSION_DENIED_RESULT) {
                    deniedList.add(permissions[i]);
                }
            }
        }
        return deniedList;
    }

    public final boolean hasRecordedState(String permission) {
        return deviceStorage.getInt(permission, 0) != 0;
    }

    public final boolean isGranted(String permission) {
        // Only a recorded grant counts, so an unrecorded permission reads as not granted.
        return deviceStorage.getInt(permission, 0) == STATE_GRANTED;
    }

    public final boolean requiresConsent(String permission) {
        return consentPermissions.contains(permission);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();
}
