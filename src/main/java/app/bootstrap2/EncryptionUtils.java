/*
 * Decides whether the app must take the direct-boot path. That path is needed when storage uses
 * per-user (file-based) encryption and neither a direct-boot exemption nor a pending enterprise
 * provisioning applies. Each check builds its helpers from the given Context on every call, and no
 * state is kept.
 */
package app.bootstrap2;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import bootstate.DirectBootExemption;

import app.prefs.AfwPreferences;

import app.galmerio.GoogleAfwDetector;

import app.bootstrap.ApplicationMetaDataReader;

import agent.storage.DeviceStorageFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EncryptionUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(EncryptionUtils.class);

    private EncryptionUtils() {
        //no op
    }

    /**
     * Only ACTIVE_PER_USER counts; any other status, or a missing policy service, gives false.
     */
    private static boolean isStorageEncrypted(final Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return devicePolicyManager != null
                && devicePolicyManager.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER;
    }

    public static boolean isDirectBootRequired(Context context) {
        return isStorageEncrypted(context) && !isDirectBootMode(context);
    }

    /**
     * If the preferences can't be read, the device is treated as provisioned, so this returns
     * false rather than forcing direct-boot mode.
     */
    private static boolean isProvisioningPending(final Context context) {
        boolean isProvisioned;
        try {
            isProvisioned = new AfwPreferences(new DeviceStorageFactory(context)).isProvisioned();
        } catch (IllegalStateException e) {
            LOGGER.warn("Failed to check if provisioned. Assuming it was provisioned.", e);
            isProvisioned = true;
        }

        //Return true only if the AfwAgentFlag is set and the device is not provisioned yet
        ApplicationMetaDataReader metaDataReader = new ApplicationMetaDataReader(context);
        return GoogleAfwDetector.isAfwAgentFlagSet(metaDataReader) && !isProvisioned;
    }

    /**
     * Example: with no exemption, the agent flag set and the device not provisioned, this gives
     * true, so isDirectBootRequired returns false even on encrypted storage.
     */
    private static boolean isDirectBootMode(final Context context) {
        return DirectBootExemption.applies(context) || isProvisioningPending(context);
    }
}
