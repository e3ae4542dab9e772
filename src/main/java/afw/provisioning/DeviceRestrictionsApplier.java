/*
 * Uses DevicePolicyManager as the admin component to lock down hardware features once provisioning
 * completes or admin policy compliance is signalled. The steps run in a fixed order. First each
 * global setting from getGlobalSettingsToDisable is set to "0", then each restriction from
 * getUserRestrictionsToAdd is added. Last, the debugging restriction is cleared or added from the
 * Toggleable state. Subclasses change the lists through the two protected getters.
 */
package afw.provisioning;

import static android.os.UserManager.DISALLOW_DEBUGGING_FEATURES;
import static android.os.UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA;
import static android.os.UserManager.DISALLOW_OUTGOING_BEAM;
import static android.os.UserManager.DISALLOW_USB_FILE_TRANSFER;
import static android.provider.Settings.Global.USB_MASS_STORAGE_ENABLED;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.Toggleable;

/**
 * Applies AfW user restrictions for devices.
 * - Set security restrictions
 * - Disable mass storage
 */
@Subscriber
public class DeviceRestrictionsApplier {
    private static final Logger logger = LoggerFactory.getLogger(DeviceRestrictionsApplier.class);

    /**
     * Hardware security user restrictions.
     */
    private static final String[] hardwareUserRestrictions =
            {
                    DISALLOW_OUTGOING_BEAM,
                    DISALLOW_MOUNT_PHYSICAL_MEDIA,
                    DISALLOW_USB_FILE_TRANSFER
            };

    /**
     * Global settings to be disabled
     */
    private static final String[] globalSettingsToDisable =
            {
                    USB_MASS_STORAGE_ENABLED
            };

    /**
     * The admin component on whose behalf every DevicePolicyManager call in this class is made.
     */
    private final ComponentName adminComponent;

    private final DevicePolicyManager devicePolicyManager;
    /**
     * When enabled, debugging features are allowed; otherwise they are restricted.
     */
    private final Toggleable provisioningState;

    @Inject
    public DeviceRestrictionsApplier(@Admin final ComponentName adminComponent,
                                     final DevicePolicyManager devicePolicyManager,
                                     final Toggleable provisioningState) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.provisioningState = provisioningState;
    }

    private void disableGlobalSetting(String setting) {
        // Writes "0" for the setting, so USB_MASS_STORAGE_ENABLED is turned off through the device
        // policy rather than the Settings app.
        devicePolicyManager.setGlobalSetting(adminComponent, setting, "0");
    }

    private void applyDebuggingRestriction() {
        // Both branches act, so a change in the Toggleable is reflected on the next apply: an
        // earlier restriction is cleared, or an earlier clearing is undone.
        if (provisioningState.isEnabled()) {
            logger.debug("Allowing debugging features");
            devicePolicyManager.clearUserRestriction(adminComponent, DISALLOW_DEBUGGING_FEATURES);
        } else {
            logger.debug("disallowing debugging features");
            devicePolicyManager.addUserRestriction(adminComponent, DISALLOW_DEBUGGING_FEATURES);
        }
    }

    private void addUserRestriction(String restriction) {
        devicePolicyManager.addUserRestriction(adminComponent, restriction);
    }

    /**
     * Imposes the hardware security restrictions once the agent is provisioned.
     */
    protected void applyHardwareSecurityRestrictions() {
        logger.debug("Agent is provisioned. Imposing hardware security restrictions...");

        // The getters are virtual, so a subclass override such as
        // ManagedProfileRestrictionsApplier's list is the one used here.
        for (final String setting : getGlobalSettingsToDisable()) {
            disableGlobalSetting(setting);
        }

        for (final String hardwareUserRestriction : getUserRestrictionsToAdd()) {
            addUserRestriction(hardwareUserRestriction);
        }
        // Runs after the hardware restrictions and is the only step whose outcome depends on the
        // Toggleable.
        applyDebuggingRestriction();
    }

    protected List<String> getGlobalSettingsToDisable() {
        // Arrays.asList gives a fixed-size view backed by the static array, so callers must copy
        // it before adding entries.
        return Arrays.asList(globalSettingsToDisable);
    }

    /**
     * This list is fixed-size as well, and a set() on it would write through to the shared static
     * array.
     */
    protected List<String> getUserRestrictionsToAdd() {
        return Arrays.asList(hardwareUserRestrictions);
    }

    /**
     * Both messages lead to the same full apply, so each delivery reapplies every setting and
     * restriction.
     */
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE"),
            @Subscription("net.quaritor.mobicontrol.AFW_ADMIN_POLICY_COMPLIANCE")
    })
    public void onProvisioningComplete() {
        applyHardwareSecurityRestrictions();
    }
}
