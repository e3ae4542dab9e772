/*
 * Works out and enforces the set of packages a kiosk profile may run. applyBlacklist picks one of
 * two paths from isLockdownActive. When it is true, it gathers launchable packages from the
 * profile's menu and allowed items, adds accessibility, own-package and injected allowed packages,
 * and pushes the set to the AppListController and setRecentComponents before calling
 * onSuspensionChanged(true). Otherwise it enables the manual blacklist or signals the lockdown
 * listener, then hands the profile to applyLockdownProfile. resetBlacklist mirrors both paths, and
 * clearBlacklist turns off the current mechanism before running applyBlacklist again.
 */
package lockdown;

import com.google.common.collect.ImmutableCollection;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.Polling;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.dialer.DialerDetector;
import app.kiosk.AppListController;
import app.lockdown.ProfileSwitchException;
import lockdown.menu.MenuItem2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseLockdownRestrictions extends BlacklistManager {
  /**
   * SURF_PACKAGE joins the whitelist whenever at least one menu item uses the SURF_KEY scheme.
   */
  public static final String SURF_PACKAGE = "net.quaritor.surf";
  public static final String SURF_KEY = "surf";
  /**
   * SNAP_PACKAGE joins the whitelist when an item uses SNAP_KEY or when the dialer detector
   * reports a dialer.
   */
  private static final String SNAP_PACKAGE = "net.quaritor.snap";
  private static final String SNAP_KEY = "snap";
  private static final Logger LOG = LoggerFactory.getLogger(BaseLockdownRestrictions.class);

  private final PackageManagerHelper packageManagerHelper;
  private final AppListController appListController;
  private final ManualBlacklistProcessor blacklistProcessor;
  private final LockdownSettingsStore lockdownStorage;
  private final List<String> allowedPackages;
  private final LockdownListener lockdownListener;
  private final ManualBlacklistManager manualBlacklistManager;
  private final AccessibilityNativeSettings accessibilityNativeSettings;
  private final DialerDetector dialerDetector;

  @Inject
  public BaseLockdownRestrictions(PackageManagerHelper packageManagerHelper,
                                  AppListController appListController,
                                  @Polling ManualBlacklistProcessor blacklistProcessor,
                                  LockdownSettingsStore settings,
                                  @LockdownBinding List<String> allowedPackages,
                                  @Named("allowed Components")List<String> allowedComponents,
                                  @Named("Blocked Packages")List<String> blacklistedPackages,
                                  ApplicationService applicationService,
                                  ManualBlacklistManager manualBlacklistManager,
                                  LockdownListener lockdownListener,
                                  AccessibilityNativeSettings accessibilityNativeSettings,
                                  DialerDetector dialerDetector) {
    super(allowedComponents, blacklistedPackages, applicationService, manualBlacklistManager, settings);
    this.packageManagerHelper = packageManagerHelper;
    this.appListController = appListController;
    this.blacklistProcessor = blacklistProcessor;
    this.lockdownStorage = settings;

    this.allowedPackages = allowedPackages;
    this.lockdownListener = lockdownListener;
    this.manualBlacklistManager = manualBlacklistManager;
    this.accessibilityNativeSettings = accessibilityNativeSettings;
    this.dialerDetector = dialerDetector;
  }


  /**
   * Scheme matching ignores case. Launch-style items add their package name, or their URI string
   * when the package name is null. Scheme-only items just set flags, so each extra package is
   * added at most once after the loop. Example: items LAUNCH with package a.b, surf, surf yield
   * {a.b, SURF_PACKAGE}. The HashSet removes duplicates, so callers can merge several results with
   * addAll.
   */
  private Collection<String> collectLaunchablePackages(List<MenuItem2> menuItems) {
    Collection<String> packages = new HashSet<>();
    boolean isSurfItemEnabled = false;
    boolean isSnapItemEnabled = false;
    boolean isDialItemEnabled = false;
    for (MenuItem2 menuItem : menuItems) {
      String scheme = menuItem.getScheme();
      if ("launchalways".equalsIgnoreCase(scheme) ||
              "launch".equalsIgnoreCase(scheme) ||
              "launchwithrecents".equalsIgnoreCase(scheme)) {
        packages.add(menuItem.getPackageName() != null ? menuItem.getPackageName() : menuItem.getUriString());

      } else if (SURF_KEY.equalsIgnoreCase(menuItem.getScheme())) {
        isSurfItemEnabled = true;
      } else if (SNAP_KEY.equalsIgnoreCase(menuItem.getScheme())) {
        isSnapItemEnabled = true;
      } else if ("dial".equalsIgnoreCase(menuItem.getScheme())) {
        isDialItemEnabled = true;
      }
    }

    if (isSurfItemEnabled) {
      packages.add(SURF_PACKAGE);
    }

    // The dialer check runs on every call, even when no item uses the snap scheme.
    if (isSnapItemEnabled || dialerDetector.isDialerDetected()) {
      packages.add(SNAP_PACKAGE);
    }

    // Adds every dialer app that packageManagerHelper reports, not one fixed package.
    if (isDialItemEnabled) {
      addDialerApps(packages);
    }

    return packages;
  }

  private void addDialerApps(Collection<String> packages) {
    packages.addAll(packageManagerHelper.getDialerApps());
  }

  /**
   * Turns off whichever mechanism is in use and then applies the profile again, so the method acts
   * as a refresh. With soft blocking on and the manual blacklist inactive, onLockdownEnd runs here
   * and applyBlacklist then calls onLockdownStart. A ProfileSwitchException from the re-apply is
   * logged, not rethrown.
   */
  @Override
  public void clearBlacklist(KioskProfile profile) {
    try {
      if (manualBlacklistManager.isActive()) {
        manualBlacklistManager.disable();
      } else if (lockdownStorage.isAfwSoftBlockingEnabled()) {
        lockdownListener.onLockdownEnd();
      }
      applyBlacklist(profile);
    } catch (ProfileSwitchException e) {
      LOG.error("failed to refresh restrictions!", e);
    }
  }

  @Override
  public void applyBlacklist(KioskProfile profile) throws ProfileSwitchException {
    LOG.debug("begin applying lockdown restrictions");
    final boolean lockdownActive = isLockdownActive();
    if (lockdownActive) {
      Collection<String> whitelistedPackages = collectLaunchablePackages(profile.getMenuItems());
      Collection<String> whitelistedPackagesNormal = collectLaunchablePackages(profile.getAllowedItems());
      ImmutableCollection<String> accessibilityPackages = accessibilityNativeSettings.getPackages();
      whitelistedPackages.addAll(whitelistedPackagesNormal);
      whitelistedPackages.addAll(accessibilityPackages);
      // The app's own package is always in the set, whatever the profile lists.
      whitelistedPackages.add(packageManagerHelper.getPackageName());
      // allowedPackages is the @LockdownBinding list; in GoogleLockdownModule it is a fixed list
      // added to every whitelist.
      whitelistedPackages.addAll(allowedPackages);

      // The same set goes to the controller and to setRecentComponents before
      // onSuspensionChanged(true), so subclasses run after the whitelist is in place.
      appListController.applyPackages(whitelistedPackages);
      setRecentComponents(whitelistedPackages);
      onSuspensionChanged(true);
    } else {
      if (manualBlacklistManager.isActive()) {
        manualBlacklistManager.enable();
      } else {
        lockdownListener.onLockdownStart();
      }
      applyLockdownProfile(profile);
    }

    LOG.debug("end applying lockdown restrictions");
  }

  @Override
  public void resetBlacklist(KioskProfile profile) {
    LOG.debug("begin stopping lockdown restrictions");
    if (isLockdownActive()) {
      try {
        appListController.applyPackages(Collections.emptyList());
      } catch (ProfileSwitchException e) {
        LOG.error("failed to stop lock task!", e);
      }
      setRecentComponents(Collections.emptySet());
      onSuspensionChanged(false);
    } else {
      removeLockdownProfile();
      if (manualBlacklistManager.isActive()) {
        manualBlacklistManager.disable();
      } else {
        lockdownListener.onLockdownEnd();
      }
    }

    LOG.debug("end stopping lockdown restrictions");
  }

  @Override
  protected ManualBlacklistProcessor getBlacklistProcessor() {
    return blacklistProcessor;
  }

  /**
   * True only when soft blocking is off and kiosk mode is off; for example, soft blocking on gives
   * false whatever the kiosk mode.
   */
  boolean isLockdownActive() {
    return !lockdownStorage.isAfwSoftBlockingEnabled() && !isKioskMode();
  }


  /**
   * Subclass hook, called with true after a whitelist is applied and with false after it is
   * cleared, only on the isLockdownActive path.
   */
  protected void onSuspensionChanged(boolean isSuspended) {
    // do nothing
  }
}
