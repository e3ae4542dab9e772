/*
 * Builds the result intent for a provisioning mode. It writes the matching platform provisioning
 * mode into both the intent and the given admin extras, adds an optional enrollment id to the
 * extras, and attaches the extras bundle to the intent. The extras bundle passed to the
 * constructor is modified in place.
 */
package app.kickoff;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.PersistableBundle;

import app.logging.ProvisioningLogMarker;
import provisioning2.SetupType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProvisioningIntentBuilder {
    private static final Logger log = LoggerFactory.getLogger(ProvisioningIntentBuilder.class);
    private final SetupType mode;
    private final PersistableBundle adminExtras;
    private String enrollmentId;

    public ProvisioningIntentBuilder(SetupType mode, PersistableBundle adminExtras) {
        this.mode = mode;
        this.adminExtras = adminExtras;
    }

    public Intent buildIntent() {
        Intent intent = new Intent();

        // The provisioning mode is written both to the result intent and to the admin extras
        if (SetupType.AEDO.equals(mode)) {
            intent.putExtra("android.app.extra.PROVISIONING_MODE", DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE);
            adminExtras.putInt("android.app.extra.PROVISIONING_MODE", DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE);
        } else if (SetupType.OOMP.equals(mode)) {
            intent.putExtra("android.app.extra.PROVISIONING_MODE", DevicePolicyManager.PROVISIONING_MODE_MANAGED_PROFILE);
            adminExtras.putInt("android.app.extra.PROVISIONING_MODE", DevicePolicyManager.PROVISIONING_MODE_MANAGED_PROFILE);
        } else {
            log.warn(ProvisioningLogMarker.MARKER, "Unsupported provisioning mode: {}", mode);

            return null;
        }

        // Example: setEnrollmentId(e1) followed by buildIntent with OOMP gives extras holding the
        // managed profile mode and enrollmentId e1. Without the setter, no enrollmentId key is
        // added.
        if (enrollmentId != null) {
            adminExtras.putString("enrollmentId", enrollmentId);
        }

        intent.putExtra("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", adminExtras);
        return intent;
    }

    /**
     * Returns this for chaining, and takes effect only when called before buildIntent.
     */
    public ProvisioningIntentBuilder setEnrollmentId(String enrollmentId) {
        this.enrollmentId = enrollmentId;
        return this;
    }
}
