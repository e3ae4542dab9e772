/*
 * Builds and applies the blacklist profile named "Lockdown". applyLockdownProfile adds the
 * injected blocked packages, the launchers reported by ApplicationService, an optional "all"
 * block, the injected allowed components and, when recent apps are enabled, the default recents
 * activities. applyBlacklistProfile then loads the recents whitelist and merges in the kiosk
 * profile's items. It hands the result to ManualBlacklistManager when that manager is active, and
 * to the subclass's processor otherwise. addedComponents, guarded by this object's lock, holds the
 * package names allowed by the last applied profile; those that drop out on the next apply are
 * blocked.
 */
package lockdown;

import com.google.common.collect.Sets;
import com.google.inject.name.Named;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lockdown.menu.MenuItem2;

public abstract class BlacklistManager implements LockdownBlacklistSource {
    private static final Logger LOG = LoggerFactory.getLogger(BlacklistManager.class);

    /**
     * Recents screen activities for several launchers, allowed only when the recent-apps setting
     * is on.
     */
    private static final Set<String> DEFAULT_RECENTS_ACTIVITIES = Sets.newHashSet(
            "com.android.systemui/.recents.RecentsActivity",
            "com.android.systemui/.recent.RecentsActivity",
            "com.android.systemui/.recent.RecentAppFxActivity",
            "com.google.android.apps.nexuslauncher/com.android.quickstep.RecentsActivity",
            "com.sec.android.app.launcher/com.android.launcher3.quickstep.RecentsActivity"
    );

    /**
     * Package names allowed by the last applied kiosk profile; only synchronized methods read or
     * write it.
     */
    private final Collection<String> addedComponents;
    private final List<String> allowedComponents;
    private final List<String> blockedPackages;
    private final ApplicationService applicationService;
    /**
     * Its active state is kiosk mode, which decides which engine receives the profile.
     */
    private final ManualBlacklistManager lockdownMode;
    private final LockdownSettingsStore deviceSettings;

    public BlacklistManager(@Named("allowed Components") List<String> allowedComponents,
                            @Named("Blocked Packages") List<String> blockedPackages,
                            ApplicationService service,
                            ManualBlacklistManager manager,
                            LockdownSettingsStore deviceSettings) {
        this.addedComponents = new HashSet<>();
        this.allowedComponents = allowedComponents;
        this.blockedPackages = blockedPackages;
        this.applicationService = service;
        this.lockdownMode = manager;
        this.deviceSettings = deviceSettings;
    }

    protected abstract ManualBlacklistProcessor getBlacklistProcessor();

    /**
     * Runs after the base entries are in place, because collectAllowedComponents takes profile
     * items off the blocked list. In kiosk mode the com.android.chrome allowed entry is dropped
     * before the manual manager applies the profile. Otherwise force polling is on when AFW soft
     * blocking is enabled or local hard blocking is disabled.
     */
    private void applyBlacklistProfile(KioskProfile profile, BlackListProfile blacklist) {
        RecentsWhitelist.loadRecentsWhitelist(profile);
        collectAllowedComponents(profile, blacklist);

        if (isKioskMode()) {
            blacklist.removeAllowedComponent("com.android.chrome");
            lockdownMode.applyProfile(blacklist);
        } else {
            blacklist.setForcePolling(deviceSettings.isAfwSoftBlockingEnabled()
                    || deviceSettings.isLocalHardBlockingDisabled());
            getBlacklistProcessor().applyProfile(blacklist);
        }
    }

    /**
     * Returns a copy made under the lock, so a caller can iterate it while another thread replaces
     * the set.
     */
    @Override
    public synchronized Collection<String> getRecentComponents() {
        return new HashSet<>(addedComponents);
    }

    /**
     * Works on addedComponents itself, not a copy, so after removeAll the field holds only entries
     * missing from the new set; each of those is blocked and un-allowed. Example: previous {a, b}
     * and new {b, c} leaves {a}, so a is blocked, and setRecentComponents then sets the field to
     * {b, c}.
     */
    final synchronized void removeStaleComponents(BlackListProfile blackList, Collection<String> components) {
        final Collection<String> staleComponents = addedComponents;
        staleComponents.removeAll(components);
        for (String component : staleComponents) {
            blackList.addBlockedComponent(component);
            blackList.removeAllowedComponent(component);
        }
    }

    /**
     * Hook called after each profile's allowed packages are recorded; the base version only logs.
     */
    protected void onComponentsUpdated(Collection<String> components) {
        LOG.debug("Do nothing unless running on a platform signed 5.0+ device");
    }

    boolean isKioskMode() {
        return lockdownMode.isActive();
    }

    /**
     * A null profile changes nothing: the blacklist, the recorded set and the hook are left alone.
     * Menu items count only for the four launch schemes, matched without regard to case. Every
     * allowed item counts whatever its scheme. Each counted component is allowed and taken off the
     * blocked list, which overrides earlier blocking, and its package joins the set used for stale
     * blocking.
     */
    final void collectAllowedComponents(KioskProfile profile, BlackListProfile blacklist) {
        if (profile != null) {
            Collection<String> allowedPackages = new HashSet<String>();

            for (final MenuItem2 menuItem : profile.getMenuItems()) {
                final String scheme = menuItem.getScheme();
                if ("launchalways".equalsIgnoreCase(scheme)
                        || "launchalwayswithrecents".equalsIgnoreCase(scheme)
                        || "launch".equalsIgnoreCase(scheme)
                        || "launchwithrecents".equalsIgnoreCase(scheme)) {
                    final String packageName = menuItem.getPackageName();
                    allowedPackages.add(packageName);
                    final String componentPath = menuItem.getPathWithoutPrefix();
                    blacklist.addAllowedComponent(componentPath);
                    blacklist.removeBlockedComponent(componentPath);
                }
            }

            for (final MenuItem2 nonMenuItem : profile.getAllowedItems()) {
                // collect non-menu items in allowed list.
                allowedPackages.add(nonMenuItem.getPackageName());
                final String componentPath = nonMenuItem.getPathWithoutPrefix();
                blacklist.addAllowedComponent(componentPath);
                blacklist.removeBlockedComponent(componentPath);
            }

            // Must come before setRecentComponents, because it compares against the previous set,
            // which that call overwrites.
            removeStaleComponents(blacklist, allowedPackages);
            setRecentComponents(allowedPackages);

            onComponentsUpdated(allowedPackages);
        }
    }

    final synchronized void setRecentComponents(Collection<String> recentComponents) {
        addedComponents.clear();
        addedComponents.addAll(recentComponents);
    }

    final void applyLockdownProfile(KioskProfile profile) {
        BlackListProfile blacklist = BlackListProfile.create("Lockdown");

        // Blocked entries go in first, so that allowed entries and profile items, which remove
        // from the blocked list, can override them.
        for (String packageName : blockedPackages) {
            blacklist.addBlockedComponent(packageName);
        }

        Collection<String> launcherApps = applicationService.getNonSotiLaunchers();
        for (String launcherApp : launcherApps) {
            blacklist.addBlockedComponent(launcherApp);
        }

        // "all" is blocked only when block-all-apps is set and at least one of the two blocking
        // settings holds. With soft blocking off and hard blocking not disabled, nothing is added
        // even if block-all-apps is on.
        if ((deviceSettings.isAfwSoftBlockingEnabled()
                || deviceSettings.isLocalHardBlockingDisabled()) && deviceSettings.isBlockAllApps()) {
            blacklist.addBlockedComponent("all");
        }

        for (String s : allowedComponents) {
            blacklist.addAllowedComponent(s);
        }

        if (deviceSettings.isEnableRecentApps()) {
            for (String componentName : DEFAULT_RECENTS_ACTIVITIES) {
                // Checks the current allowed list, so a recents activity already added from
                // allowedComponents is not added a second time.
                if (!blacklist.getAllowedComponents().contains(componentName)) {
                    blacklist.addAllowedComponent(componentName);
                    LOG.debug("{} was added to allowed components.", componentName);
                }
            }
        }

        applyBlacklistProfile(profile, blacklist);
    }

    /**
     * In kiosk mode the profile name goes to the manual manager's addPackage; otherwise the
     * processor removes the profile by name. Either way the recorded set is emptied, so
     * getRecentComponents returns an empty set and the next apply finds nothing stale.
     */
    final void removeLockdownProfile() {
        if (isKioskMode()) {
            lockdownMode.addPackage("Lockdown");
        } else {
            getBlacklistProcessor().removeProfile("Lockdown");
        }

        setRecentComponents(Collections.<String>emptySet());
    }
}
