/*
 * Provides string helpers for component names: a name containing "/" is treated as an activity
 * ("package/class"), and any other name as a package.
 * calculateBlockingComponentsFromBlacklistAndWhitelist lets allowed entries win over blocked ones.
 * An allowed activity makes its package's blocked entry expand into launchable activities from
 * PackageManagerHelper, so that the one allowed activity can then be dropped. An allowed package
 * removes itself and all its entries. The remaining methods parse, shorten and filter names.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

/**
 * Util methods for manual blacklist.
 *
 */
public final class ManualBlacklistUtil {

    private ManualBlacklistUtil() {
    }

    /*
     * Whitelist takes precedence if whitelist/blacklist share a common component. Remove explicitly allowed packages and activities from the blocked list
     */
    public static List<String> calculateBlockingComponentsFromBlacklistAndWhitelist(PackageManagerHelper packageManagerHelper, Set<String> blockedComponentsSet,
                                                                                    Set<String> allowedComponentsSet, boolean enableMobileControlComponentBlockingIfConfigured) {
        // Changes blockedComponentsSet in place and returns a new list. If blocked is {com.a,
        // com.b}, allowed is {com.a/.Main}, and com.a's launchable activities come back as
        // com.a/.Main and com.a/.Other, the set becomes {com.b, com.a/.Main, com.a/.Other}. It
        // then loses com.a/.Main, and the result is [com.b, com.a/.Other].
        for (String componentName : allowedComponentsSet) {
            if (ManualBlacklistUtil.isActivity(componentName)) {
                // handle activities
                replacePackageToMainActivity(packageManagerHelper, blockedComponentsSet, ManualBlacklistUtil.getPackageName(componentName),
                        enableMobileControlComponentBlockingIfConfigured);
                if (blockedComponentsSet.contains(componentName)) {
                    blockedComponentsSet.remove(componentName);
                }
            } else {
                // handle packages
                removePackageAndChildComponents(blockedComponentsSet, componentName);
            }
        }

        // re-sort list, in case we did some activity/packages swapping due to explicitly allowed whitelist settings above
        List<String> mainActivityAndPackages = new ArrayList<>(blockedComponentsSet);
        // Reverse order puts an activity before its own package, since "com.a" is a prefix of
        // "com.a/.Main" and would sort first in ascending order.
        Collections.sort(mainActivityAndPackages, Collections.reverseOrder());

        return mainActivityAndPackages;
    }

    /**
     * "com.a/.Main" gives "com.a"; a name without "/" is returned unchanged.
     */
    public static String getPackageName(String componentName) {
        if (!ManualBlacklistUtil.isActivity(componentName)) {
            return componentName;
        }

        return componentName.substring(0, componentName.indexOf('/'));
    }

    /**
     * Only the slash decides, so "com.a.Main" without a slash counts as a package.
     */
    public static boolean isActivity(String componentName) {
        return componentName.contains("/");
    }

    // format types: <package name> or flattenToString <package name>/<activity name> or flattenToShortString <package name>/.<activity name>
    public static Set<String> refineComponentNames(Set<String> componentSet) {
        // The result is a new HashSet, so forms that shorten to the same text collapse:
        // "com.a/com.a.Main" and "com.a/.Main" both become "com.a/.Main".
        HashSet<String> shortComponentNames = new HashSet<>();

        for (String componentName : componentSet) {
            if (ManualBlacklistUtil.isActivity(componentName)) {
                shortComponentNames.add(ManualBlacklistUtil.shortenActivityName(componentName));
            } else {
                shortComponentNames.add(componentName);
            }
        }

        return shortComponentNames;
    }

    public static void removePackageAndChildComponents(Set<String> packageAndActivitySet, String packageName) {
        // Matches are collected separately first, so the loop never removes from the set it is
        // iterating.
        Set<String> itemsToRemove = new HashSet<>();
        for (String componentName : packageAndActivitySet) {
            // "com.a" removes "com.a", "com.a.FORCEBLOCK" and "com.a/.Main", but not "com.ab".
            if (componentName.equals(packageName) || componentName.equals(packageName + ".FORCEBLOCK")
                    || componentName.startsWith(packageName + "/")) {
                itemsToRemove.add(componentName);
            }
        }

        packageAndActivitySet.removeAll(itemsToRemove);
    }

    /**
     * Two independent steps. A plain package entry is replaced by that package's launchable
     * activities. When the flag is true, an entry of the package name followed by ".FORCEBLOCK" is
     * replaced the same way. If the package has no launchable activity, the entry is simply
     * removed, so nothing for that package stays blocked.
     */
    public static void replacePackageToMainActivity(PackageManagerHelper packageManagerHelper,
                                                    Collection<String> mainActivityAndPackages,
                                                    String packageName,
                                                    boolean includeComponentsMarkedEnableMobileControlComponentBlockingIfConfigured) {
        if (mainActivityAndPackages.contains(packageName)) {
            Collection<String> launcherActivities = packageManagerHelper.getLaunchableActivities(packageName);
            mainActivityAndPackages.remove(packageName);

            // will be empty if package does not have an activity
            if (!launcherActivities.isEmpty()) {
                mainActivityAndPackages.addAll(launcherActivities);
            }
        }

        if (includeComponentsMarkedEnableMobileControlComponentBlockingIfConfigured && mainActivityAndPackages.contains(
                packageName + ".FORCEBLOCK")) {
            Collection<String> launcherActivities = packageManagerHelper.getLaunchableActivities(packageName);
            mainActivityAndPackages.remove(packageName + ".FORCEBLOCK");

            // will be empty if package does not have an activity
            if (!launcherActivities.isEmpty()) {
                mainActivityAndPackages.addAll(launcherActivities);
            }
        }
    }

    /**
     * The package prefix is stripped only when the class part starts with the package and a dot:
     * "com.a/com.a.Main" becomes "com.a/.Main", while "com.a/com.b.Main" is unchanged.
     */
    public static String shortenActivityName(String componentName) {
        if (!ManualBlacklistUtil.isActivity(componentName)) {
            return componentName;
        }

        return componentName.replace("/" + componentName.substring(0, componentName.indexOf('/')) + ".", "/.");
    }
}
