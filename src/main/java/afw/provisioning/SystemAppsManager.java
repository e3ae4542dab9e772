package afw.provisioning;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Set;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.setup.PermissionKeys;

/**
 * Enables, through the device owner, the system apps that the agent lets run by default (the
 * whitelisted system apps, e.g. Chrome): provisioning leaves system apps without a launcher
 * disabled.
 */
public class SystemAppsManager {
    private static final Logger LOG = LoggerFactory.getLogger(SystemAppsManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final Set<String> systemApps;

    @Inject
    public SystemAppsManager(DevicePolicyManager devicePolicyManager, @Admin ComponentName admin,
                             @Named(PermissionKeys.DEFAULT_WHITELISTED_SYSTEM_APPS) Set<String> systemApps) {
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
        this.systemApps = systemApps;
    }

    public void enableSystemApps() {
        for (String packageName : systemApps) {
            try {
                devicePolicyManager.enableSystemApp(admin, packageName);
                LOG.debug("enabled system app {}", packageName);
            } catch (IllegalArgumentException | SecurityException e) {
                // Not installed on this device, or not a system app.
                LOG.debug("system app {} not enabled: {}", packageName, e.getMessage());
            }
        }
    }
}
