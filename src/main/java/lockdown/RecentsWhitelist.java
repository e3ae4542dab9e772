package lockdown;

import java.util.HashSet;
import java.util.Set;

import lockdown.menu.MenuItem2;

/**
 * Container class for packages allowed in the recent task list.
 */
final class RecentsWhitelist {
    /**
     * Static, so one whitelist is shared across the whole process. Every access goes through
     * synchronized methods.
     */
    private static Set<String> recentsWhitelist = new HashSet<>();

    private RecentsWhitelist() {
    }

    /**
     * Checks the whitelist for all of the given packages in the list.
     * if anyone of those packages is allowed then it returns true.
     * false is returned only if all of the packages are not allowed
     *
     * @param packageNames the name of the packages to search for.
     * @return true if one of the packages is allowed, false otherwise
     */
    static synchronized boolean isInRecentsWhitelist(final String... packageNames) {
        // Returns false when called with no package names.
        for (final String packageName : packageNames) {
            if (recentsWhitelist.contains(packageName)) {
                return true;
            }
        }

        return false;
    }

    static synchronized void loadRecentsWhitelist(final KioskProfile profile) {
        // Cleared first, so entries from a previously loaded profile never carry over.
        recentsWhitelist.clear();

        for (MenuItem2 menuItem : profile.getMenuItems()) {
            final String scheme = menuItem.getScheme();
            // Scheme matching ignores case, so "LaunchWithRecents" also qualifies. Other schemes
            // are not whitelisted.
            if ("launchalwayswithrecents".equalsIgnoreCase(scheme)
                    || "launchwithrecents".equalsIgnoreCase(scheme)) {
                recentsWhitelist.add(menuItem.getPackageName());
            }
        }
    }
}
