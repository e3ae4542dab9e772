/*
 * Contract for COPE state and actions: app allowance and install or removal, package and label
 * queries, namespaced settings, policy and restrictions, messages and the enabled state.
 * CopeManagedDeviceModule binds it as a singleton to CopeAgentManager.
 * AfwProfileDisabledSnapshotItem reads isCopeEnabled from it, and SettingsUtils writes settings
 * through resetSettings, putSetting and removeSetting.
 */
package afw.cope;

import app.script.ShebangException;

import app.accounts.AndroidWorkAccountType;

import app.settings.SettingsKey;

import app.messagebus.Message2;

import comm.messages.CommException;

import device.snapshot.SnapshotException;

import eventlog.EventLogEntry;

import app.customdata.CustomData;

import packager.PackageDescriptor;

import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import java.util.List;

public interface CopeService {
    boolean isAppAllowed(String packageName, AndroidWorkAccountType accountType);

    String getEnrollmentId();

    String getDeviceGuid();

    List<PackageDescriptor> getInstalledPackages();

    void removeApplication(String bundleId) throws ShebangException;

    List<CustomData> getAppList();

    void setActiveProfileId(int profileId);

    CustomData findApp(String bundleId, String type);

    /**
     * Snapshot-related list getters such as this one can fail with SnapshotException instead of
     * returning an empty list.
     */
    List<String> getAllowedPackages() throws SnapshotException;

    void reset();

    boolean setEnabled(boolean isEnabled);

    boolean canHandle(Message2 message);

    List<String> getPackageNames();

    void applyPolicy(String[] blacklistedPackageNames, String[] noUninstallPackageNames, String status);

    boolean isCopeEnabled();

    void installApps(String[] apps) throws ShebangException;

    boolean hasPermission(String packageName, String permission);

    void installPackage(byte[] bytes) throws CommException;

    boolean removeSetting(SettingsKey key);

    void applyRestrictions(boolean restricted, String[] restrictionApps, String adminExclusionApps, String accountsExclusionApps, String removeDefaultAccount);

    void runOnCopeThread(Runnable runnable);

    List<String> getLabels() throws SnapshotException;

    /**
     * SettingsUtils never calls this with a null value, since it skips null entries first.
     */
    boolean putSetting(SettingsKey key, String value);

    List<String> getCertificates() throws SnapshotException;

    void showMessage(MessageEntryItem message);

    boolean matchesCondition(EventLogEntry eventLogEntry);

    /**
     * SettingsUtils.replaceSettings calls this before writing the new values and does not check
     * the returned boolean.
     */
    boolean resetSettings(String namespace);

    boolean isSettingValid(String namespace, String key, String value);

    String getProfileName();

    String getVersion();

    List<CustomData> getAppStates();

    String getPackageName();

    void disableCope();
}
