/*
 * Pins the home intent through DevicePolicyManager persistent preferred activities, acting as the
 * injected admin component. A component from this app's own package is added as the persistent
 * home. A null component or a component from any other package instead clears the persistent
 * preferred activities that point to this app's package. Restoring a third-party launcher
 * therefore removes the pin rather than pinning that launcher.
 */
package app.lockdown3;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.UiNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements kiosk mode by setting persistent preferred activity for the default home intent.
 */
public class PersistentPreferredLauncherLockdown extends BaseLockdownController {
    private static final Logger LOG = LoggerFactory.getLogger(PersistentPreferredLauncherLockdown.class);

    private final DevicePolicyManager devicePolicyManager;
    /**
     * Same injected package name that the base class holds privately; it is compared
     * case-insensitively with the requested component's package.
     */
    private final String           packageName;
    private final ComponentName    adminComponent;

    @Inject
    public PersistentPreferredLauncherLockdown(final Context context,
                                               final PackageManager packageManager,
                                               final DevicePolicyManager devicePolicyManager,
                                               final LockdownSettingsStore lockdownSettingsStore,
                                               @QualifierAnnotation final String packageName,
                                               final UiNavigator uiNavigator,
                                               @Admin final ComponentName adminComponent) {
        super(context, packageManager, lockdownSettingsStore, packageName, uiNavigator);
        this.devicePolicyManager = devicePolicyManager;
        this.packageName = packageName;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void applyLockdown(final ComponentName component) {
        LOG.debug("begin");
        try {
            // The null check comes first, so restoreStoredLauncher with nothing stored takes the
            // clearing branch.
            if (component != null && this.packageName.equalsIgnoreCase(component.getPackageName())) {
                devicePolicyManager.addPersistentPreferredActivity(adminComponent, HomeIntents.createHomeFilter(), component);
            } else {
                devicePolicyManager.clearPackagePersistentPreferredActivities(adminComponent, packageName);
            }
        } catch (Exception e) {
            // Every exception, including a SecurityException when the admin may not set persistent
            // preferences, is logged and swallowed.
            LOG.error("Failed to set preferred activity", e);
        }
        LOG.debug("end");
    }
}
