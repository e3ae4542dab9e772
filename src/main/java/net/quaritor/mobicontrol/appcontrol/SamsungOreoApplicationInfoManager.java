/*
 * Lists running applications with CPU and memory usage from Knox ApplicationPolicy. It first
 * fetches bulk usage maps covering many apps, then walks the installed package IDs and keeps those
 * the policy reports as running. Each record takes its values from the maps and falls back to
 * per-package queries for entries that are missing. If a bulk fetch fails, it is logged and yields
 * an empty or partial map, so more values come from per-package calls. A failure inside the
 * listing loop aborts the whole list as ActivityManagerException.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.samsung.android.knox.application.AppInfo;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoHelper;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationResourcesUsageInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungOreoApplicationInfoManager extends SamsungApplicationInfoManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungOreoApplicationInfoManager.class);

    @Inject
    public SamsungOreoApplicationInfoManager(ApplicationPolicy applicationPolicy, ApplicationInfoHelper applicationInfoHelper) {
        super(applicationPolicy, applicationInfoHelper);
    }

    /**
     * The (byte) cast keeps only the low eight bits of the integer part, so a usage of 200 would
     * be stored as -56. A later entry for the same package overwrites an earlier one. A null
     * package name makes ConcurrentHashMap throw, which is caught here, and the map keeps the
     * entries already added.
     */
    private Map<String,Byte> getAllAvailableCpuInfo() {
        ConcurrentHashMap<String, Byte> cpuInfoMap = new ConcurrentHashMap<>();
        try {
            for (AppInfo item : getApplicationPolicy().getMostCpuUsageApps(-1, true)) {
                cpuInfoMap.put(item.packageName, (byte)item.usage);
            }
        } catch (Exception e) {
            LOGGER.warn("Collecting info failed", e);
        }
        return cpuInfoMap;
    }

    /**
     * Memory usage is cast to long. Duplicate and null-key handling are the same as for the CPU
     * map.
     */
    private Map<String,Long> getAllAvailableMemInfo() {
        ConcurrentHashMap<String, Long> memInfoMap = new ConcurrentHashMap<>();
        try {
            for (AppInfo item :  getApplicationPolicy().getMostMemoryUsageApps(-1, true)) {
                memInfoMap.put(item.packageName, (long)item.usage);
            }
        } catch (Exception e) {
            LOGGER.warn("Collecting info failed", e);
        }
        return memInfoMap;
    }

    /**
     * Map values are preferred, and the per-package policy query is used only when the package has
     * no map entry.
     */
    private RunningApplicationInfo getAppInfo(String pkg, Map<String,Long> memInfoMap, Map<String, Byte> cpuInfoMap) {
        String appName = getApplicationPolicy().getApplicationName(pkg);
        Byte cpuInfoVal = cpuInfoMap.get(pkg);
        Long memInfoVal = memInfoMap.get(pkg);
        if (cpuInfoVal == null) {
            cpuInfoVal = (byte)getApplicationPolicy().getApplicationCpuUsage(pkg);
        }
        if (memInfoVal == null) {
            memInfoVal = getApplicationPolicy().getApplicationMemoryUsage(pkg);
        }
        ApplicationResourcesUsageInfo resourcesInfo = new ApplicationResourcesUsageInfo(cpuInfoVal, memInfoVal);
        return new RunningApplicationInfo(pkg, appName, resourcesInfo);
    }

    @Override
    public List<RunningApplicationInfo> getRunningApplications() throws ActivityManagerException {
        LOGGER.debug("begin");
        Map<String, Long> memMap = getAllAvailableMemInfo();
        Map<String, Byte> cpuMap = getAllAvailableCpuInfo();
        List<RunningApplicationInfo> list = new ArrayList<>();
        try {
            // A null ID list makes the loop throw, and that is wrapped below like any other
            // failure.
            String[] pkgList = getApplicationPolicy().getInstalledApplicationsIDList();
            for (String pkg : pkgList) {
                // Only packages the policy reports as running are included.
                if (getApplicationPolicy().isApplicationRunning(pkg)) {
                    list.add(getAppInfo(pkg, memMap, cpuMap));
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the per-package fallback queries in getAppInfo,
            // discards the partial list and is rethrown wrapped.
            throw new ActivityManagerException(e);
        }
        LOGGER.debug("end");
        return list;
    }
}
