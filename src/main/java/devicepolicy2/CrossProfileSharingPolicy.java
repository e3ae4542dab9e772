/*
 * Applies cross-profile sharing through DevicePolicyManager as a SystemFeature. Both enable and
 * disable go through applyCrossProfileFilter, which rewrites the admin's cross-profile intent
 * filters on each call. The admin component and policy manager are injected and never change.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.SystemFeature;

public final class CrossProfileSharingPolicy implements SystemFeature {
    private static final String ALL_MIME_TYPES = "*/*";
    private static final Logger log = LoggerFactory.getLogger(AllowCrossProfileSharing.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public CrossProfileSharingPolicy(@Admin ComponentName adminComponent, DevicePolicyManager devicePolicyManager) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    private void applyCrossProfileFilter(boolean enabled) throws FeatureControlException {
        // Clearing first removes every cross-profile filter this admin set. A repeated enable
        // therefore leaves one filter rather than duplicates, and disable leaves none.
        devicePolicyManager.clearCrossProfileIntentFilters(adminComponent);

        if (enabled) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            try {
                // The wildcard type makes the ACTION_SEND filter match shares of any MIME type.
                filter.addDataType(ALL_MIME_TYPES);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                log.error("Malformed mime type exception", e);
                // The filter is never added when this fails, but the clear above has already run,
                // so no cross-profile filters are left in place.
                throw new FeatureControlException("Failed to create mime type for intent filter.", e);
            }

            // FLAG_PARENT_CAN_ACCESS_MANAGED lets activities in the parent profile handle send
            // intents fired from the managed profile.
            devicePolicyManager.addCrossProfileIntentFilter(adminComponent, filter, DevicePolicyManager.FLAG_PARENT_CAN_ACCESS_MANAGED);
        }
    }

    @Override
    public boolean isEnabled() {
        throw sneakyThrow(new ManagerGenericException("Not implemented"));
    }

    @Override
    public void disable() throws FeatureControlException {
        applyCrossProfileFilter(false);
    }

    @Override
    public void enable() throws FeatureControlException {
        applyCrossProfileFilter(true);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
