/*
 * Implements ApplicationInfoManager by combining four collaborators: PackageManager for labels,
 * PackageSizeInfoManager for sizes, ApplicationProcessStatsManager for CPU and RAM, and
 * ApplicationInfoHelper for running packages, tasks and services. Both public queries call
 * applicationProcessStatsManager.update() before reading usage, so usage comes from a new sample
 * and not from whatever the stats map last held. getRunningApplicationDetails reads sizes through
 * the overridable getApplicationSizeInfo, so a subclass can change the size source.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterpriseApplicationInfoManager implements ApplicationInfoManager {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(EnterpriseApplicationInfoManager.class);

	private final PackageManager packageManager;
	private final PackageSizeInfoManager packageSizeInfoManager;
	private final ApplicationProcessStatsManager applicationProcessStatsManager;
	private final ApplicationInfoHelper applicationInfoHelper;
	
	@Inject
	public EnterpriseApplicationInfoManager(final PackageManager packageManager,
			final PackageSizeInfoManager packageSizeInfoManager,
			final ApplicationProcessStatsManager applicationProcessStatsManager,
			final ApplicationInfoHelper applicationInfoHelper) {
		this.packageManager = packageManager;
		this.packageSizeInfoManager = packageSizeInfoManager;
		this.applicationProcessStatsManager = applicationProcessStatsManager;
		this.applicationInfoHelper = applicationInfoHelper;
	}
	
	/**
	 * Returns null and logs a warning when PackageManager does not know the package, so callers
	 * never see NameNotFoundException.
	 */
	private ApplicationInfo getApplicationInfo(final String packageName) {
		try {
			return packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ex) {
			LOGGER.warn("Failed to retrieve application info for {}", packageName, ex);
		}
		return null;
	}
	
	/**
	 * Null for an unknown package; RunningApplicationInfo writes a null name as an empty string.
	 */
	private String getApplicationName(final String packageName) {
		final PackageItemInfo info = getApplicationInfo(packageName);
		if (info != null) {
			return info.loadLabel(packageManager).toString();
		}
		return null;
	}

    @Override
	public ApplicationSizeInfo getApplicationSizeInfo(final String packageName) throws ActivityManagerException {
    	// With the hidden-API manager this can be null when the size callback does not arrive
    	// within its timeout.
    	return packageSizeInfoManager.getPackageInfo(packageName);
	}
    
    @Override
    public RunningApplicationDetails getRunningApplicationDetails(final String packageName) throws ActivityManagerException {
        ApplicationSizeInfo applicationSizeInfo = getApplicationSizeInfo(packageName);
        // update must come before getUsageInfo, or usage is read from stale or empty stats. A
        // package with no stats entry reports 0 CPU and 0 RAM.
        applicationProcessStatsManager.update();
        ApplicationResourcesUsageInfo usageInfo = applicationProcessStatsManager.getUsageInfo(packageName);
        List<RunningTaskInfo> tasksInfo = applicationInfoHelper.getRunningTasks(packageName);
        List<RunningServiceInfo> runningServicesInfo = applicationInfoHelper.getRunningServices(packageName);
        return new RunningApplicationDetails(applicationSizeInfo, usageInfo, tasksInfo, runningServicesInfo);
    }

    @Override
    public List<RunningApplicationInfo> getRunningApplications() {
        List<RunningApplicationInfo> applications = new ArrayList<RunningApplicationInfo>();
        List<String> runningApplicationsPackages = applicationInfoHelper.getRunningApplicationsPackages();
		// One update serves every package in the loop, so all entries come from the same sample.
		applicationProcessStatsManager.update();
		for (String packageName : runningApplicationsPackages) {
			final String appName = getApplicationName(packageName);
			ApplicationResourcesUsageInfo usageInfo = applicationProcessStatsManager.getUsageInfo(packageName);
			applications.add(new RunningApplicationInfo(packageName, appName, usageInfo));
		}
        return applications;
    }
}
