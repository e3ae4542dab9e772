/*
 * Decides whether a component should be blocked, using an on/off flag, a set of blocked entries
 * and a set of allowed entries. Each set is replaced as a whole through its setter. isBlocked
 * checks the allowed set first, then matches the blocked set by the literal "all", the package
 * name or the short flattened name. It then refuses to block any component whose package equals
 * packageManagerHelper.getPackageName(). Decisions are passed to the nested log helper, which
 * writes a line only when the outcome differs from the last one it recorded.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.mobicontrol.appcontrol.ComponentName;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManualBlacklistChecker {
    private final PackageManagerHelper packageManagerHelper;
    private final ManualBlacklistCheckerLogHelper loggingHelper;

    /**
     * Holds package names, short flattened component names or "all", which blocks every component
     * that is not allowed; setEnabled(false) empties it.
     */
    private final Collection<String> blockedApplications = new CopyOnWriteArraySet<>();

    /**
     * Entries may be a package name, either flattened form of a component, or a bare class name;
     * one match of any kind is enough in isAllowed.
     */
    private final Collection<String> allowedActivities = new CopyOnWriteArraySet<>();

    /**
     * Starts false, so isBlocked returns false for everything until setEnabled(true) is called.
     */
    private final AtomicBoolean enabled = new AtomicBoolean(false);

    private static final Logger LOGGER = LoggerFactory.getLogger(ManualBlacklistChecker.class);

    @Inject
    public ManualBlacklistChecker(PackageManagerHelper packageManagerHelper, ManualBlacklistCheckerLogHelper loggingHelper) {
        this.packageManagerHelper = packageManagerHelper;
        this.loggingHelper = loggingHelper;
    }

    // blacklisting MobiControl components will cause serious problems.
    private boolean isMobiControlComponent(ComponentName componentName) {
        // The comparison ignores case, so a blocked entry for the own package in any letter case
        // is still overridden in isBlocked.
        return packageManagerHelper.getPackageName().equalsIgnoreCase(componentName.getPackageName());
    }

    /**
     * Reads only the allowed set and ignores the enabled flag, so it gives the same answer whether
     * blocking is on or off.
     */
    public boolean isAllowed(ComponentName componentName) {
        return allowedActivities.contains(componentName.getPackageName())
                || allowedActivities.contains(componentName.flattenToString())
                || allowedActivities.contains(componentName.flattenToShortString())
                || allowedActivities.contains(componentName.getClassName());
    }

    /**
     * Allowed wins over blocked: with blocked = {"all"} and allowed = {"com.a"}, a component in
     * com.a passes, while one in com.b is blocked unless com.b is the own package.
     */
    public boolean isBlocked(ComponentName componentName) {
        boolean blocked = false;
        boolean allowed = false;

        if (isEnabled()) {
            allowed = isAllowed(componentName);
            // Called on every check while enabled; the helper, not this method, filters out
            // repeated lines.
            loggingHelper.logAllowedSettings(componentName, allowed);

            if (!allowed) {
                String componentNameString = componentName.flattenToShortString();
                // Unlike isAllowed, this matches only the package name and the short flattened
                // form, so a blocked entry written as a full flattened name or a bare class name
                // never matches here.
                blocked = blockedApplications.contains("all")
                        || blockedApplications.contains(componentName.getPackageName())
                        || blockedApplications.contains(componentNameString);

                // Applied after matching so that even "all" cannot block the own package; the
                // error is logged once per distinct component.
                if (blocked && isMobiControlComponent(componentName)) {
                    loggingHelper.logMobiControlCanNotBeBlocked(componentName);
                    blocked = false;
                }

                // Only positive decisions reach this log, so the state argument is always true
                // here.
                if (blocked) {
                    loggingHelper.logBlockedState(componentName, componentNameString, blocked);
                }
            }
        }

        return blocked;
    }

    /**
     * Looks only at the blocked set; allowed entries do not make it non-empty.
     */
    public synchronized boolean isEmpty() {
        return blockedApplications.isEmpty();
    }

    public synchronized boolean isEnabled() {
        return enabled.get();
    }

    public synchronized boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * Replaces rather than merges: passing an empty collection removes every allowance.
     */
    public synchronized void setAllowedLockdownActivities(Collection<String> componentNames) {
        allowedActivities.clear();
        allowedActivities.addAll(componentNames);
    }

    /**
     * Replaces rather than merges; an entry "all" added here blocks everything that is not
     * allowed.
     */
    public synchronized void setBlacklist(Collection<String> blacklistapps) {
        blockedApplications.clear();
        blockedApplications.addAll(blacklistapps);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled.set(enabled);

        // Disabling also drops every blocked entry, so a later setEnabled(true) blocks nothing
        // until setBlacklist runs again; the allowed set is kept.
        if (!enabled) {
            LOGGER.debug("BlackListChecker disabled, blockedApplications list cleared");
            blockedApplications.clear();
        }
    }

    /**
     * Class to log messages once in a row. This makes the logs much easier to read
     *
     */
    public static class ManualBlacklistCheckerLogHelper {
        /**
         * Remembers the last logged values and skips a message when they are unchanged, so
         * repeated checks of the same component produce one line.
         */
        private static final Logger LOGGER = LoggerFactory.getLogger(ManualBlacklistCheckerLogHelper.class);

        static final String ALLOWED_LOG = "component: {} is allowed settings component: {}";

        static final String BLOCKED_LOG = "component:{} activity: {} blocked: {}";

        static final String MOBI_CANT_BE_BLOCKED_LOG = "Received request to block {}, but this is never allowed. Blocking MobiControl components can cause "
                + "rare but serious problems. Instead open a feature request to change the behavior of the "
                + "component you want to block.";

        @Inject
        ManualBlacklistCheckerLogHelper() {
        }

        /**
         * All three methods share these values. A first isBlocked(A) that blocks A logs twice, and
         * repeats of it log nothing. A check of B in between records B, so the next check of A
         * logs again.
         */
        private ComponentName prevComponentName = new ComponentName("", "");
        private String prevActivityName = "";
        private boolean prevAllowSettingsState = false;
        private boolean prevActivityBlockedState = false;

        void logAllowedSettings(ComponentName componentName, boolean settingsIsAllowed) {
            // Logs when either the component or the allowed result differs from the last recorded
            // call.
            if (!componentName.equals(prevComponentName) || prevAllowSettingsState != settingsIsAllowed) {
                LOGGER.debug(ALLOWED_LOG, componentName, settingsIsAllowed);
                prevComponentName = componentName;
                prevAllowSettingsState = settingsIsAllowed;
            }
        }

        void logBlockedState(ComponentName componentName, String activityName, boolean state) {
            if (!componentName.equals(prevComponentName) || !activityName.equals(prevActivityName) || prevActivityBlockedState != state) {
                LOGGER.debug(BLOCKED_LOG, componentName, activityName, state);
                prevComponentName = componentName;
                prevActivityName = activityName;
                prevActivityBlockedState = state;
            }
        }

        void logMobiControlCanNotBeBlocked(ComponentName componentName) {
            // Only the component is compared, so repeated refusals for the same component log
            // once, until any method records another component.
            if (!componentName.equals(prevComponentName)) {
                LOGGER.error(MOBI_CANT_BE_BLOCKED_LOG, componentName);
                prevComponentName = componentName;
            }
        }

    }
}
