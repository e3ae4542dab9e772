// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.application;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.samsung.android.knox.AppIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Package lists and per-package switches start empty (nothing blocked, disabled or whitelisted).
 * Installed and running packages are read from the platform; silent installs, updates and
 * removals need the vendor's service and are refused.
 */
public class ApplicationPolicy {

    public static final Intent LAUNCHER_TASK = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    public static final Intent SMS_MMS_TASK = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
    public static final Intent OPEN_URL_TASK = new Intent(Intent.ACTION_VIEW, Uri.parse("http:"));
    public static final Intent OPEN_PDF_TASK = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
    public static final Intent OPEN_DIALER_TASK = new Intent(Intent.ACTION_DIAL);
    public static final Intent PLAY_AUDIO_TASK = new Intent(Intent.ACTION_VIEW).setType("audio/*");
    public static final Intent PLAY_VIDEO_TASK = new Intent(Intent.ACTION_VIEW).setType("video/*");
    public static final Intent DEVICE_ASSISTANCE_ACTIVITY_TASK = new Intent(Intent.ACTION_ASSIST);
    public static final Intent DEVICE_ASSISTANCE_SERVICE_TASK = new Intent("android.service.voice.VoiceInteractionService");

    private final Context context;
    private final Set<String> blackList = newSet();
    private final Set<String> whiteList = newSet();
    private final Set<String> batteryOptimizationWhiteList = newSet();
    private final Set<String> disableUpdateBlackList = newSet();
    private final Set<String> forceStopBlackList = newSet();
    private final Set<String> preventStartBlackList = newSet();
    private final Set<String> installationDisabled = newSet();
    private final Set<String> uninstallationDisabled = newSet();
    private final Set<String> disabledApplications = newSet();
    private final Set<String> homeShortcuts = newSet();
    private final Set<ComponentName> disabledComponents = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Map<String, ComponentName> defaultApplications = new ConcurrentHashMap<>();
    private volatile int installationMode;

    public ApplicationPolicy(Context context) {
        this.context = context;
    }

    private static Set<String> newSet() {
        return Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    private static List<String> listOf(Collection<String> values) {
        return new ArrayList<>(values);
    }

    public boolean addAppPackageNameToBlackList(String packageName) {
        blackList.add(packageName);
        return true;
    }

    public boolean removeAppPackageNameFromBlackList(String packageName) {
        return blackList.remove(packageName);
    }

    public boolean addAppPackageNameToWhiteList(String packageName) {
        whiteList.add(packageName);
        return true;
    }

    public boolean removeAppPackageNameFromWhiteList(String packageName) {
        return whiteList.remove(packageName);
    }

    /** One entry for this administrator, or none when its whitelist is empty. */
    public List<AppControlInfo> getAppPackageNamesAllWhiteLists() {
        List<AppControlInfo> result = new ArrayList<>();
        if (!whiteList.isEmpty()) {
            AppControlInfo info = new AppControlInfo();
            info.adminPackageName = context.getPackageName();
            info.entries = listOf(whiteList);
            result.add(info);
        }
        return result;
    }

    public boolean addHomeShortcut(String packageName, String homePackageName) {
        homeShortcuts.add(packageName + "/" + homePackageName);
        return true;
    }

    public boolean deleteHomeShortcut(String packageName, String homePackageName) {
        return homeShortcuts.remove(packageName + "/" + homePackageName);
    }

    public int addPackageToBatteryOptimizationWhiteList(AppIdentity appIdentity) {
        batteryOptimizationWhiteList.add(appIdentity.getPackageName());
        return 0;
    }

    public int removePackageFromBatteryOptimizationWhiteList(AppIdentity appIdentity) {
        batteryOptimizationWhiteList.remove(appIdentity.getPackageName());
        return 0;
    }

    public List<String> getPackagesFromBatteryOptimizationWhiteList() {
        return listOf(batteryOptimizationWhiteList);
    }

    public boolean addPackagesToDisableUpdateBlackList(List<String> packages) {
        disableUpdateBlackList.addAll(packages);
        return true;
    }

    public boolean removePackagesFromDisableUpdateBlackList(List<String> packages) {
        disableUpdateBlackList.removeAll(packages);
        return true;
    }

    public boolean clearDisableUpdateBlackList() {
        disableUpdateBlackList.clear();
        return true;
    }

    public boolean addPackagesToForceStopBlackList(List<String> packages) {
        forceStopBlackList.addAll(packages);
        return true;
    }

    public boolean removePackagesFromForceStopBlackList(List<String> packages) {
        forceStopBlackList.removeAll(packages);
        return true;
    }

    public List<String> getPackagesFromForceStopBlackList() {
        return listOf(forceStopBlackList);
    }

    public boolean addPackagesToPreventStartBlackList(List<String> packages) {
        preventStartBlackList.addAll(packages);
        return true;
    }

    public boolean removePackagesFromPreventStartBlackList(List<String> packages) {
        preventStartBlackList.removeAll(packages);
        return true;
    }

    public boolean clearPreventStartBlackList() {
        preventStartBlackList.clear();
        return true;
    }

    public List<String> getPackagesFromPreventStartBlackList() {
        return listOf(preventStartBlackList);
    }

    /** The voice dialer is the vendor's own app; the stand-in has none to switch. */
    public void disableVoiceDialer() {
    }

    public void enableVoiceDialer() {
    }

    public boolean setApplicationComponentState(ComponentName component, boolean enable) {
        if (enable) {
            disabledComponents.remove(component);
        } else {
            disabledComponents.add(component);
        }
        return true;
    }

    public boolean getApplicationComponentState(ComponentName component) {
        return !disabledComponents.contains(component);
    }

    public void setApplicationInstallationDisabled(String packageName) {
        installationDisabled.add(packageName);
    }

    public void setApplicationInstallationEnabled(String packageName) {
        installationDisabled.remove(packageName);
    }

    public boolean getApplicationInstallationEnabled(String packageName) {
        return !installationDisabled.contains(packageName);
    }

    public boolean setApplicationInstallationMode(int mode) {
        installationMode = mode;
        return true;
    }

    public int getApplicationInstallationMode() {
        return installationMode;
    }

    public void setApplicationUninstallationDisabled(String packageName) {
        uninstallationDisabled.add(packageName);
    }

    public void setApplicationUninstallationEnabled(String packageName) {
        uninstallationDisabled.remove(packageName);
    }

    public boolean getApplicationUninstallationEnabled(String packageName) {
        return !uninstallationDisabled.contains(packageName);
    }

    public boolean setDisableApplication(String packageName) {
        disabledApplications.add(packageName);
        return true;
    }

    public boolean setEnableApplication(String packageName) {
        disabledApplications.remove(packageName);
        return true;
    }

    public boolean getApplicationStateEnabled(String packageName) {
        return !disabledApplications.contains(packageName);
    }

    /** The packages whose state is the one asked for; only disabled packages are kept. */
    public String[] getApplicationStateList(boolean enabled) {
        return enabled ? new String[0] : disabledApplications.toArray(new String[0]);
    }

    public boolean setDefaultApplication(Intent task, ComponentName component) {
        defaultApplications.put(task.toUri(0), component);
        return true;
    }

    public boolean removeDefaultApplication(Intent task, ComponentName component) {
        return defaultApplications.remove(task.toUri(0), component);
    }

    public boolean installApplication(String apkPath, boolean installOnSdCard) {
        return false;
    }

    public boolean updateApplication(String apkPath) {
        return false;
    }

    public boolean uninstallApplication(String packageName, boolean keepData) {
        return false;
    }

    public boolean isApplicationInstalled(String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String[] getInstalledApplicationsIDList() {
        List<String> names = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            names.add(info.packageName);
        }
        return names.toArray(new String[0]);
    }

    public String getApplicationName(String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isApplicationRunning(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null && Arrays.asList(process.pkgList).contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Usage figures come from the vendor's service: the stand-in measures none. */
    public List<AppInfo> getMostCpuUsageApps(int count, boolean showAllApps) {
        return new ArrayList<>();
    }

    public List<AppInfo> getMostMemoryUsageApps(int count, boolean showAllApps) {
        return new ArrayList<>();
    }

    public long getApplicationCpuUsage(String packageName) {
        return 0;
    }

    public long getApplicationMemoryUsage(String packageName) {
        return 0;
    }

    public boolean startApp(String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(packageName, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Stopping an application needs the vendor's service: refused. */
    public boolean stopApp(String packageName) {
        return false;
    }

    /** Clearing an application's data needs the vendor's service: refused. */
    public boolean wipeApplicationData(String packageName) {
        return false;
    }

    /** Storage figures come from the vendor's service: the stand-in measures none. */
    public long getApplicationCacheSize(String packageName) {
        return 0;
    }

    public long getApplicationCodeSize(String packageName) {
        return 0;
    }

    public long getApplicationDataSize(String packageName) {
        return 0;
    }
}
