/*
 * Builds an ApplicationInfo per PackageInfo using the inherited name and running-state helpers.
 * The uninstallation flag is taken from the device policy instead of from the package itself. A
 * package the policy manager reports as unremovable is shown with uninstallation disabled.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds ApplicationInfo records whose uninstallation flag comes from the Galmerio device policy.
 */
public class GalmerioApplicationManager extends PlusApplicationManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(GalmerioApplicationManager.class);
	
	private final MdmPolicyManager mdmPolicyManager;
	private final android.content.ComponentName admin;
	
	@Inject
	public GalmerioApplicationManager(final Context context, final ActivityManager activityManager,
            final MdmPolicyManager mdmPolicyManager, @Admin final android.content.ComponentName admin,
            final PackageInfoHelper packageInfoHelper, final PackageManager localPackageManager, ApplicationDataWipeManager applicationDataWipeManager) {
        super(context, activityManager, packageInfoHelper, localPackageManager, applicationDataWipeManager);
		this.mdmPolicyManager = mdmPolicyManager;
		this.admin = admin;
	}
	
	@Override
	public ApplicationInfo createApplicationInfo(final PackageInfo packageInfo) {
        String applicationName = getApplicationName(packageInfo.applicationInfo);

        final ApplicationInfoBuilder builder = new ApplicationInfoBuilder(applicationName, packageInfo);

        try {
            // The flag is the negation of the policy answer, e.g. an unremovable package gets
            // uninstallationEnabled false.
            boolean enable = !mdmPolicyManager.isUnremovablePackage(admin, packageInfo.packageName);
            builder.enabled(packageInfo.applicationInfo.enabled)
                   .uninstallationEnabled(enable)
                   .running(isApplicationRunning(packageInfo.packageName));
        } catch (ManagerGenericException e) {
            // If ManagerGenericException is thrown, any of the chained setters not yet run keep
            // the builder's defaults. A record is still returned instead of the error.
            LOGGER.error("Failed to collect information for [{}]", packageInfo.packageName);
        }

        return builder.build();
	}
}
