/*
 * Applies and removes an application whitelist through ApplicationPolicy. Applying first
 * whitelists the agent's admin package and each listed package after macro resolution, then
 * blacklists every package with the ".*" pattern. Removing lifts that ".*" blacklist entry, finds
 * the whitelist record whose adminPackageName matches the agent, and removes each of its entries.
 * Both public methods then hand off to BaseApplicationWhitelistManager, and only after the vendor
 * step succeeds. Runtime failures from the policy are wrapped in
 * ApplicationWhitelistManagerException.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.samsung.android.knox.application.AppControlInfo;
import com.samsung.android.knox.application.ApplicationPolicy;

import app.function.Predicate2;

import app.stream.FluentStream;

import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Whitelist applications on Mdm device. Only specified applications and the agent itself will not be blocked by Mdm devices.
 *
 */
public class Mdm21ApplicationWhitelistManager extends BaseApplicationWhitelistManager {
  private static final Logger LOGGER = LoggerFactory.getLogger(Mdm21ApplicationWhitelistManager.class);
  /**
   * Used by both the blacklist add and the blacklist remove, so removal targets the same entry
   * that applying added.
   */
  private static final String ALL_PACKAGES = ".*";

  /**
   * Its package name is whitelisted first and is also used to pick the agent's record when reading
   * whitelists back.
   */
  private final ComponentName deviceAdmin;
  private final ApplicationPolicy appPolicy;

  @Inject
  public Mdm21ApplicationWhitelistManager(final ApplicationWhitelistSettingsStorage storage,
                                          final PackageManagerHelper packageManager,
                                          final ApplicationService applicationService,
                                          @Admin final ComponentName deviceAdmin,
                                          final ApplicationPolicy appPolicy,
                                          final ApplicationControlManager applicationControlManager) {
    super(storage, applicationControlManager, packageManager, applicationService);
    this.deviceAdmin = deviceAdmin;
    this.appPolicy = appPolicy;
  }

  /**
   * Returns the first whitelist record whose adminPackageName equals the agent's package, ignoring
   * case. A null or empty list, null records and null admin names all give absent. For example,
   * with records whose admin names are "com.other" and "COM.AGENT" and an agent named "com.agent",
   * the second record is returned.
   */
  private Optional<AppControlInfo> getAgentWhitelistedInfo() throws ApplicationWhitelistManagerException {
    try {
      final List<AppControlInfo> appControlInfos = appPolicy.getAppPackageNamesAllWhiteLists();
      if (appControlInfos != null && !appControlInfos.isEmpty()) {
        return FluentStream.from(appControlInfos).firstMatch(new Predicate2<AppControlInfo>() {
          @Override
          public Boolean invoke(final AppControlInfo info) {
            return info != null && info.adminPackageName != null
                    && info.adminPackageName.equalsIgnoreCase(deviceAdmin.getPackageName());
          }
        });
      }
    } catch (final RuntimeException e) {
      throw new ApplicationWhitelistManagerException("Error retrieving whitelisted info", e);
    }

    return Optional.absent();
  }

  /**
   * Removes the blacklist of all packages and the packages whitelisted by the agent.
   */
  private void removeWhitelistedPackages() throws ApplicationWhitelistManagerException {
    try {
      // The catch-all block is lifted first, so if a later whitelist removal throws, the device is
      // at least no longer blocking every package.
      appPolicy.removeAppPackageNameFromBlackList(ALL_PACKAGES);
      LOGGER.debug("Removed package {} from Blacklist", getDeviceAdmin(this).getPackageName());
      final Optional<AppControlInfo> appControlInfo = getAgentWhitelistedInfo();

      if (appControlInfo.isPresent()) {
        // Entries are removed one at a time; a failure partway through leaves the remaining
        // entries whitelisted and is wrapped below.
        for (final String packageName : appControlInfo.get().entries) {
          appPolicy.removeAppPackageNameFromWhiteList(packageName);
          LOGGER.debug("Removed package {} from Whitelist", packageName);
        }
      } else {
        // A missing record is not an error. The method completes, and removeWhitelist still goes
        // on to the base removal.
        LOGGER.warn("No Whitelisted package exists before!");
      }
    } catch (final RuntimeException e) {
      throw new ApplicationWhitelistManagerException("Error removing whitelisted applications", e);
    }
  }

  /**
   * Whitelists the agent package and the given packages, then blacklists all packages.
   *
   * @throws ApplicationWhitelistManagerException
   */
  private void whitelistPackages(final List<String> packages) throws ApplicationWhitelistManagerException {
    try {
      // The agent is whitelisted before any other package, so it is covered before the ".*"
      // blacklist is added.
      appPolicy.addAppPackageNameToWhiteList(deviceAdmin.getPackageName());
      LOGGER.debug("Added package {}", deviceAdmin.getPackageName());
      for (final String packageName : packages) {
        // A configured name may expand to several package names, and each one is whitelisted
        // separately.
        for (final String pn : ApplicationMacroResolver.resolvePackageName(packageName)) {
          appPolicy.addAppPackageNameToWhiteList(pn);
          LOGGER.debug("Added package {}", pn);
        }
      }
    } catch (final RuntimeException e) {
      throw new ApplicationWhitelistManagerException("Error whitelisting applications", e);
    }

    // A separate try, so the error message tells whether whitelisting or the catch-all blacklist
    // failed. The blacklist is only added after every whitelist call succeeds, so a whitelist
    // failure never leaves all packages blocked.
    try {
      appPolicy.addAppPackageNameToBlackList(ALL_PACKAGES);
      LOGGER.debug("Added package {} to Blacklist", ALL_PACKAGES);
    } catch (final RuntimeException e) {
      throw new ApplicationWhitelistManagerException("Error blacklisting all packages", e);
    }
  }

  @Override
  public void applyWhitelist(final ApplicationList list) throws ApplicationWhitelistManagerException {
    // The vendor policy is applied before the base class; if it fails, super.applyWhitelist is
    // skipped and the exception is wrapped again with an outer message.
    try {
      whitelistPackages(list.getPackageNames());
      super.applyWhitelist(list);
    } catch (final ApplicationWhitelistManagerException e) {
      throw new ApplicationWhitelistManagerException("Failed to whitelist applications", e);
    }
  }

  @Override
  public void removeWhitelist() throws ApplicationWhitelistManagerException {
    // Unlike applyWhitelist, errors here propagate without another wrapper. The vendor removal
    // must succeed before the base removal runs.
    removeWhitelistedPackages();
    super.removeWhitelist();
  }

  /**
   * Static package-level accessor for the admin component; removeWhitelistedPackages uses it for
   * its log line.
   */
  static ComponentName getDeviceAdmin(final Mdm21ApplicationWhitelistManager manager) {
    return manager.deviceAdmin;
  }
}
