package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoHelper;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationResourcesUsageInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationSizeInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationDetails;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;

/**
 * Application details from the Knox application policy (storage, CPU and memory use) and from the
 * activity manager (tasks and services).
 */
public class SamsungApplicationInfoManager implements ApplicationInfoManager {

    private final ApplicationPolicy applicationPolicy;
    private final ApplicationInfoHelper applicationInfoHelper;

    @Inject
    public SamsungApplicationInfoManager(final ApplicationPolicy applicationPolicy, final ApplicationInfoHelper applicationInfoHelper) {
        this.applicationPolicy = applicationPolicy;
        this.applicationInfoHelper = applicationInfoHelper;
    }

    protected ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    private ApplicationResourcesUsageInfo getUsageInfo(final String packageName) {
        return new ApplicationResourcesUsageInfo((byte) applicationPolicy.getApplicationCpuUsage(packageName),
                applicationPolicy.getApplicationMemoryUsage(packageName));
    }

    @Override
    public ApplicationSizeInfo getApplicationSizeInfo(final String packageName) throws ActivityManagerException {
        try {
            return new ApplicationSizeInfo(applicationPolicy.getApplicationCacheSize(packageName),
                    applicationPolicy.getApplicationCodeSize(packageName), applicationPolicy.getApplicationDataSize(packageName));
        } catch (RuntimeException e) {
            throw new ActivityManagerException(e);
        }
    }

    @Override
    public RunningApplicationDetails getRunningApplicationDetails(final String packageName) throws ActivityManagerException {
        try {
            return new RunningApplicationDetails(getApplicationSizeInfo(packageName), getUsageInfo(packageName),
                    applicationInfoHelper.getRunningTasks(packageName), applicationInfoHelper.getRunningServices(packageName));
        } catch (RuntimeException e) {
            throw new ActivityManagerException(e);
        }
    }

    @Override
    public List<RunningApplicationInfo> getRunningApplications() throws ActivityManagerException {
        final List<RunningApplicationInfo> result = new ArrayList<>();
        try {
            for (String packageName : applicationInfoHelper.getRunningApplicationsPackages()) {
                result.add(new RunningApplicationInfo(packageName, applicationPolicy.getApplicationName(packageName), getUsageInfo(packageName)));
            }
        } catch (RuntimeException e) {
            throw new ActivityManagerException(e);
        }
        return result;
    }
}
