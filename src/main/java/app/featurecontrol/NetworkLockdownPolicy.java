/*
 * Controls the global setting wifi_device_owner_configs_lockdown through DevicePolicyManager.
 * Applying writes "1" and removing writes "0", while the active check reads the same setting back
 * through the content resolver. Every write is made on behalf of the injected admin component, so
 * the writes depend on that component holding device owner rights.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkLockdownPolicy implements RestrictionController2 {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;
    private final Context context;

    @Inject
    public NetworkLockdownPolicy(
            final DevicePolicyManager devicePolicyManager,
            @Admin final ComponentName adminComponent,
            final Context context
    ) {
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
        this.context = context;
    }

    /**
     * Returns current <code>WIFI_DEVICE_OWNER_CONFIGS_LOCKDOWN</code>
     * value via content provider.
     *
     * @return {@link RestrictionLevel} which is int value.
     */
    private int readLockdownSetting() {
        // Starts as the UNKNOWN code, so a missing setting returns that code instead of throwing;
        // the exception is only logged at warn level.
        int restrictionLevel = RestrictionLevel.UNKNOWN.getCode();
        try {
            restrictionLevel = Settings.Global.getInt(context.getContentResolver(), "wifi_device_owner_configs_lockdown");
        } catch (Settings.SettingNotFoundException settingNotFoundException) {
            logger.warn("error", settingNotFoundException);
        }
        return restrictionLevel;
    }

    @Override
    public boolean isRestrictionActive() {
        // Compares int codes directly: whatever the setting holds is matched against
        // RestrictionLevel.ALLOWED.getCode(), with no range check.
        return readLockdownSetting() == RestrictionLevel.ALLOWED.getCode();
    }

    @Override
    public void applyRestriction() {
        logger.debug("Applying managed network lockdown user restriction");
        // Writes the value as a string, and readLockdownSetting reads the same key back as an int.
        devicePolicyManager.setGlobalSetting(adminComponent, "wifi_device_owner_configs_lockdown", "1");
    }

    @Override
    public void removeRestriction() {
        logger.debug("Clearing managed network lockdown user restriction");
        // Writing "0" rather than deleting the key means readLockdownSetting finds a value
        // afterwards and does not fall back to UNKNOWN.
        devicePolicyManager.setGlobalSetting(adminComponent, "wifi_device_owner_configs_lockdown", "0");
    }

    private static final Logger logger = LoggerFactory.getLogger(NetworkLockdownPolicy.class);

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion companion = new Companion();
}
