/*
 * Reads and writes the device's kiosk and lockdown configuration through the storage inherited
 * from SectionPayload, which is bound to the Kiosk section. Most public members map one key to a
 * typed value with a fixed default. The readKioskConfig, readLockdownTemplate and read…Lockdown
 * methods each build a whole profile object from one section. They share helpers that parse
 * time-of-day strings, numbered menu and hidden entries, carrier names and polygon vertices.
 * Several keys are built at call time from getSettingsSectionName, so setKioskProfileSection
 * changes which section those getters read, while copy…ToLocal methods snapshot Kiosk-section
 * blocking flags into LockdownLocal.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import lockdown.HiddenMenuSection;
import lockdown.HiddenMenuTemplate;
import lockdown.MenuItemSettings;

import lockdown.auth.DataRetentionMode;

import app.util2.DateUtils2;
import app.util2.DeviceOperationException;
import app.util2.ParseUtils;
import app.util2.StringUtils;

import battery.BatteryLockdownConfig;

import app.storage2.PathProvider;

import app.codec.UriPartsFactory;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;

import app.lockdown.LockdownUserDetails;
import app.lockdown.DirectoryType;
import app.lockdown.UnlockOption;

import geofence.GeoPoint;

import lockdown.menu.MenuItem2;

import app.snap.SnapAppInfo;

import cellular.CellularLockdownProfile;
import disconnect.DisconnectLockdownProfile;
import geofence.GeofenceLockdownProfile;
import speed.SpeedLockdownProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lockdown settings store for loading settings from storage.
 */
@Singleton
public class LockdownSettingsStore extends SectionPayload {
	/**
	 * Supplies the kiosk directory that is passed into every profile object built by the read
	 * methods.
	 */
	private final PathProvider settingsHelper;
	/**
	 * Turns the stored prompt and prefix strings of menu and hidden entries into the values
	 * MenuItem2 takes.
	 */
	private final UriPartsFactory converter;

	/**
	 * Guice injects one shared instance because the class is a singleton. Passing kioskSection to
	 * the superclass binds the payload to the Kiosk section, and the given storage is what every
	 * method here reaches through the inherited storage field.
	 */
	@Inject
	public LockdownSettingsStore(SettingsStorage storage,
								 PathProvider settingsHelper,
								 UriPartsFactory converter) {
		super(kioskSection, storage);
		this.settingsHelper = settingsHelper;
		this.converter = converter;
	}

	private static final Logger logger = LoggerFactory.getLogger(LockdownSettingsStore.class);
	private static final int levelNone = 0;
	private static final int levelLow = 1;
	private static final int levelHigh = 2;
	/**
	 * Appended to a profile name ("Battery", "Disconnect", "Geofence" or "Speed") in the debug
	 * message logged when a read method replaces an end time that does not come after its start
	 * time.
	 */
	private static final String endTimeWarning = " lockdown - endTime is less than or equal to startTime, consider endTime to end of the day";
	/**
	 * Shared entry name for the per-section enabled flag; enabledKey and every …EnabledKey
	 * constant reuse it, so changing it changes all enabled lookups at once.
	 */
	static final String enabledSettingName = "Enabled";
	public static final String lockdownLocalSection = "LockdownLocal";
	public static final String lockdownSettingsSection = "LockdownSettings";
	public static final String kioskSection = "Kiosk";

	public static final String lockdownSection = "Lockdown";
	static final String speedSection = "Speed";
	private static final String geofenceSection = "KioskGeofence";
	private static final String batterySection = "KioskBattery";
	private static final String disconnectSection = "KioskDisconnect";
	private static final String cellularSection = "KioskCellular";
	private static final String themeSection = "KioskTheme";
	/**
	 * Taken from the KIOSK_POST_AUTH mode, so it follows whatever section name that mode reports;
	 * logged-in user details, PIN data, the session NFC tag and the screen lock flags are all
	 * keyed under it.
	 */
	public static final String postAuthSectionName = LockdownMode.KIOSK_POST_AUTH.getProfileSectionName();
	/**
	 * Serves both as the storage default and as the replacement for a stored value of zero or less
	 * in getMaxFailedAttempts.
	 */
	public static final int defaultMaxFailedAttempts = 5;
	/**
	 * Returned by getLockdownLauncherCount when the PIN length it picks is zero or negative.
	 */
	public static final int defaultLauncherCount = 6;

	/**
	 * Knots in one metre per second; parseSpeedThreshold divides by it, which turns a threshold
	 * given in knots into metres per second.
	 */
	private static final double knotsPerMps = 1.94384449244;

	/**
	 * Holds the launcher packages as a serialized String array, written by setLauncherList and
	 * read back by getLauncherPackages.
	 */
	static final SettingsKey launchersKey = SettingsKey.of(lockdownLocalSection, "Launchers");
	static final SettingsKey defaultLauncherKey = SettingsKey.of(lockdownLocalSection, "DefaultLauncherBeforeLockdown");
	/**
	 * Written by setCurrentProfile and read by getCurrentProfileId, which only computes a fallback
	 * profile when this entry is absent.
	 */
	static final SettingsKey currentProfileKey = SettingsKey.of(lockdownLocalSection, "currentProfile");
	static final SettingsKey lockdownEnabledKey = SettingsKey.of(lockdownLocalSection, "Enabled");
	/**
	 * Names the section from which the keys built at call time are read (settings changes, status
	 * bar, keyguard, notifications, power menu, recents, system information, floating home button,
	 * revert timeout, activity suppression); when absent, Kiosk is used.
	 */
	static final SettingsKey settingsSectionKey = SettingsKey.of(lockdownLocalSection, "SettingsCurrentSection");
	/**
	 * The Kiosk-section blocking flags (this one, SamsungSoftBlocking and AfwSamsungSoftBlocking)
	 * hold the configured values; the copy…ToLocal methods snapshot them into the matching
	 * LockdownLocal keys, which the isLocal… getters read.
	 */
	static final SettingsKey hardBlockingKey = SettingsKey.of(kioskSection, "HardBlocking");
	static final SettingsKey localHardBlockingKey = SettingsKey.of(LockdownSettingsStore.lockdownLocalSection, "HardBlocking");
	static final SettingsKey samsungSoftBlockingKey = SettingsKey.of(kioskSection, "SamsungSoftBlocking");
	static final SettingsKey localSamsungSoftBlockingKey = SettingsKey.of(lockdownLocalSection, "SamsungSoftBlocking");
	/**
	 * Lives only in LockdownLocal and is written directly by setAfwSoftBlocking; no Kiosk-section
	 * value is copied into it.
	 */
	static final SettingsKey afwSoftBlockingKey = SettingsKey.of(lockdownLocalSection, "AfwSoftBlocking");
	static final SettingsKey afwSamsungSoftBlockingKey = SettingsKey.of(kioskSection, "AfwSamsungSoftBlocking");
	static final SettingsKey localAfwSamsungSoftBlockingKey = SettingsKey.of(lockdownLocalSection, "AfwSamsungSoftBlocking");
	static final SettingsKey statusBarHeightKey = SettingsKey.of(lockdownLocalSection, "LockdownLockScreenStatusBarHeight");
	static final SettingsKey finishedDelaySecondsKey = SettingsKey.of(lockdownLocalSection, "LockdownFinishedDelaySeconds");
	static final SettingsKey enableRecentAppsKey = SettingsKey.of(lockdownLocalSection, "EnableRecentApps");
	static final SettingsKey configurationIncompleteKey = SettingsKey.of(kioskSection, "ConfigurationIncomplete");
	private static final SettingsKey doNotAutoLaunchKey = SettingsKey.of(lockdownLocalSection, "DoNotAutoLaunchOnProfileSwitch");
	private static final SettingsKey foregroundPollingTimeKey = SettingsKey.of(lockdownLocalSection, "ForegroundAppPollingTimeInSec");
	/**
	 * isPostAuthEnabled also requires a logged-in kiosk user before honouring this flag, while
	 * readLockdownTemplate reads it without that check.
	 */
	static final SettingsKey postAuthEnabledKey = SettingsKey.of(postAuthSectionName, enabledSettingName);
	static final SettingsKey speedEnabledKey = SettingsKey.of(speedSection, enabledSettingName);
	static final SettingsKey cellularEnabledKey = SettingsKey.of(cellularSection, enabledSettingName);
	static final SettingsKey batteryEnabledKey = SettingsKey.of(batterySection, enabledSettingName);
	static final SettingsKey disconnectEnabledKey = SettingsKey.of(disconnectSection, enabledSettingName);
	private static final SettingsKey geofenceEnabledKey = SettingsKey.of(geofenceSection, enabledSettingName);
	private static final SettingsKey lastGeolocationKey = SettingsKey.of(geofenceSection, "LastGeolocation");
	static final SettingsKey kioskEnabledKey = SettingsKey.of(kioskSection, enabledSettingName);
	private static final SettingsKey hideSystemBarKey = SettingsKey.of(kioskSection, "HideSystemBar");
	private static final SettingsKey useFullscreenKey = SettingsKey.of(kioskSection, "useFullscreen");
	private static final SettingsKey orientationKey = SettingsKey.of(kioskSection, "orientation");
	private static final SettingsKey showSpeedFloatingButtonKey = SettingsKey.of(lockdownLocalSection, "ShowSpeedLockdownFloatingButton");
	private static final SettingsKey notifyKioskStateOnKey = SettingsKey.of(lockdownLocalSection, "NotifyKioskStateOn");
	private static final SettingsKey speedFloatingButtonThresholdKey = SettingsKey.of(lockdownLocalSection, "SpeedLockdownFloatingButtonThresholdTime");
	private static final SettingsKey blockAllAppsKey = SettingsKey.of(lockdownSettingsSection, "BlockAllApps");
	private static final SettingsKey skipClearRecentAppsKey = SettingsKey.of(lockdownSettingsSection, "SkipClearRecentAppsHistory");
	static final SettingsKey kioskHomeScreenConfigTypeKey = SettingsKey.of(kioskSection, "HomeScreenConfigType");
	private static final SettingsKey userLoggedInKey = SettingsKey.of(kioskSection, "IsUserLoggedIn");
	static final SettingsKey subFolderKey = SettingsKey.of(kioskSection, "SubFolder");
	private static final SettingsKey authEnabledKey = SettingsKey.of(kioskSection, "AuthEnabled");
	private static final SettingsKey nfcAuthEnabledKey = SettingsKey.of(kioskSection, "NfcAuthEnabled");
	private static final SettingsKey authConfigFileNameKey = SettingsKey.of(kioskSection, "AuthConfigFileName");
	private static final SettingsKey logoutOnCradleKey = SettingsKey.of(kioskSection, "LogoutOnCradleIn");
	private static final SettingsKey unlockOptionKey = SettingsKey.of(kioskSection, "UnlockOption");
	private static final SettingsKey sessionPinLengthKey = SettingsKey.of(kioskSection, "SessionPinLength");
	private static final SettingsKey defaultSessionPinKey = SettingsKey.of(kioskSection, "DefaultSessionPin");
	private static final SettingsKey deviceLockPinConfiguredKey = SettingsKey.of(postAuthSectionName, "DeviceLockPinConfigured");
	private static final SettingsKey sessionNfcTagKey = SettingsKey.of(postAuthSectionName, "SessionNfcTagValue");
	private static final SettingsKey deviceScreenLockedKey = SettingsKey.of(postAuthSectionName, "DeviceScreenLocked");
	private static final SettingsKey lockdownScreenUnlockedKey = SettingsKey.of(postAuthSectionName, "LockdownScreenUnlocked");
	/**
	 * Entry names are stored as shown; this flag and the duration on the next line drive
	 * isLogoutOnInactivity and getInactivityDurationMs.
	 */
	private static final SettingsKey logoutOnInactivityKey = SettingsKey.of(kioskSection, "LogoutOnTordaRia");
	private static final SettingsKey inactivityDurationKey = SettingsKey.of(kioskSection, "TordaRiaDurationInMs");
	private static final SettingsKey screenTimeoutDurationKey = SettingsKey.of(kioskSection, "DeviceScreenTimeoutDurationInMs");
	private static final SettingsKey logoutOnTimeIntervalKey = SettingsKey.of(kioskSection, "LogoutOnSpecificTimeInterval");
	private static final SettingsKey timeIntervalDurationKey = SettingsKey.of(kioskSection, "SpecificTimeIntervalDurationInMs");
	private static final SettingsKey appsDataOnLogoutKey = SettingsKey.of(kioskSection, "AppsDataOnLogout");
	private static final SettingsKey appBundleNumKey = SettingsKey.of(kioskSection, "AppBundleNum");
	private static final SettingsKey conditionalPriorityKey = SettingsKey.of(kioskSection, "ConditionalLockdownPriority");
	private static final SettingsKey wipeDataOnFailedKey = SettingsKey.of(kioskSection, "WipeDataOnFailedAttempt");
	private static final SettingsKey lockDeviceOnFailedKey = SettingsKey.of(kioskSection, "LockDeviceOnFailedAttempt");
	private static final SettingsKey maxFailedAttemptsKey = SettingsKey.of(kioskSection, "MaxFailedAttemptAllowed");
	private static final SettingsKey unlockRetryTimeoutKey = SettingsKey.of(kioskSection, "UnlockRetryTimeoutInMs");
	private static final SettingsKey unlockFailedCountKey = SettingsKey.of(kioskSection, "UnlockFailedAttemptCount");
	private static final SettingsKey logoutOnAgentRestartKey = SettingsKey.of(lockdownSettingsSection, "LogoutOnAgentRestart");
	private static final SettingsKey logoutOnDeviceRestartKey = SettingsKey.of(lockdownSettingsSection, "LogoutOnDeviceRestart");
	private static final SettingsKey deviceShutdownKey = SettingsKey.of(lockdownLocalSection, "DeviceShutdownHappened");
	private static final SettingsKey allowEmergencyCallsKey = SettingsKey.of(lockdownLocalSection, "AllowEmergencyCallsOnly");
	private static final SettingsKey lockedScreenFinishTimeKey = SettingsKey.of(lockdownLocalSection, "LockedDeviceScreenFinishTimeStamp");
	private static final SettingsKey authEnabledPreviousConfigKey = SettingsKey.of(lockdownLocalSection, "AuthEnabledInPreviousConfig");
	private static final SettingsKey appIdKey = SettingsKey.of(kioskSection, "AppId");
	private static final SettingsKey appNameKey = SettingsKey.of(kioskSection, "AppName");
	private static final SettingsKey tenantIdKey = SettingsKey.of(kioskSection, "TenantId");
	private static final SettingsKey instanceIdKey = SettingsKey.of(kioskSection, "InstanceId");
	private static final SettingsKey appTypeIdKey = SettingsKey.of(kioskSection, "AppTypeId");
	private static final SettingsKey appVersionIdKey = SettingsKey.of(kioskSection, "AppVersionId");
	private static final SettingsKey versionNameKey = SettingsKey.of(kioskSection, "VersionName");
	private static final SettingsKey minSnapAgentVersionKey = SettingsKey.of(kioskSection, "RequiredMinimumSnapAgentVersion");
	/**
	 * Every logged-in user key is built by loggedInUserKey in the post-auth section, so
	 * clearPostAuthStorage and clearKioskStorage also wipe the saved user.
	 */
	private static final SettingsKey loggedInUserRIdKey = loggedInUserKey("LoggedInUser_UserRId");
	private static final SettingsKey loggedInUserFirstNameKey = loggedInUserKey("LoggedInUser_FirstName");
	private static final SettingsKey loggedInUserLastNameKey = loggedInUserKey("LoggedInUser_LastName");
	private static final SettingsKey loggedInUserNameKey = loggedInUserKey("LoggedInUser_UserName");
	private static final SettingsKey loggedInUserEmailKey = loggedInUserKey("LoggedInUser_Email");
	private static final SettingsKey loggedInUserGroupNameKey = loggedInUserKey("LoggedInUser_GroupName");
	private static final SettingsKey loggedInUserGroupRIdKey = loggedInUserKey("LoggedInUser_GroupRId");
	private static final SettingsKey loggedInUserDirectoryNameKey = loggedInUserKey("LoggedInUser_DirectoryName");
	private static final SettingsKey loggedInUserDirectoryRefIdKey = loggedInUserKey("LoggedInUser_DirectoryRefId");
	private static final SettingsKey loggedInUserDirectoryTypeKey = loggedInUserKey("LoggedInUser_DirectoryType");
	private static final SettingsKey loggedInUserLoginMethodIdKey = loggedInUserKey("LoggedInUser_LoginMethodId");
	private static final SettingsKey loggedInUserPinHashValueKey = loggedInUserKey("LoggedInUser_PinHashValue");
	private static final SettingsKey loggedInUserPinHashAlgoKey = loggedInUserKey("LoggedInUser_PinHashAlgo");
	private static final SettingsKey loggedInUserPinLengthKey = loggedInUserKey("LoggedInUser_PinLength");

	/**
	 * The plain entry names from here down are looked up inside a SettingsSection fetched by a
	 * read method rather than through a SettingsKey, so the same name resolves separately in each
	 * profile section.
	 */
	private final static String menuNumKey = "MnuNum";
	private final static String hiddenNumKey = "HdnNum";
	/**
	 * Read as an int for battery, as a long for disconnect and as a numeric string in knots for
	 * speed, so its meaning depends on the section.
	 */
	private final static String thresholdKey = "Threshold";
	private static final String engageKey = "Engage";
	private static final String disengageKey = "Disengage";
	public static final String enabledKey = enabledSettingName;
	private static final String currentStateKey = "CurrentState";
	private static final String scriptFileKey = "ScriptFile";
	private static final String scriptDisengageFileKey = "ScriptDisengageFile";
	private static final String startTimeKey = "StartTime";
	private static final String homeScreenConfigTypeKey = "HomeScreenConfigType";
	private static final String homeScreenIdKey = "HomeScreenId";
	private static final String endTimeKey = "EndTime";
	private static final String enabledDaysKey = "EnabledDays";
	private static final String templateNameKey = "TemplateName";
	private static final String loginScriptNameKey = "LoginScriptName";
	private static final String logoutScriptNameKey = "LogoutScriptName";
	/**
	 * Count of carrier entries named CarrierNm0, CarrierNm1 and so on, read by readCarrierNames.
	 */
	private static final String carrierNumKey = "CarrierNum";
	/**
	 * Comma-separated latitude and longitude pairs, parsed by parseVertices.
	 */
	private static final String verticesKey = "Vertices";
	private static final String fenceNameKey = "FenceName";
	public static final boolean firstDisabledFlag = false, secondDisabledFlag = false;
	public static final boolean thirdDisabledFlag = false;
	public static final boolean fourthDisabledFlag = false;
	public static final boolean fifthDisabledFlag = false;

	/**
	 * Looks up the point stored for one cooldown id; getGeolocation falls back to the last
	 * geolocation when this lookup is absent.
	 */
	private Optional<GeoPoint> findCooldownGeolocation(final int cooldownId) {
		return readGeolocation(cooldownGeolocationKey(cooldownId));
	}

	/**
	 * Each cooldown id gets its own indexed LastCooldownGeolocation entry in the geofence section,
	 * so clearing that section removes all of them at once.
	 */
	static SettingsKey cooldownGeolocationKey(final int cooldownId) {
		return SettingsKey.of(geofenceSection, "LastCooldownGeolocation", cooldownId);
	}

	/**
	 * Built on every call from the current settings section, so once setKioskProfileSection
	 * switches profiles the same getter reads the new profile's section; the same holds for every
	 * key method that calls getSettingsSectionName.
	 */
	private SettingsKey disableSettingsChangesKey() {
		return SettingsKey.of(getSettingsSectionName(), "DisableSettingsChanges");
	}

	private SettingsKey disableStatusBarExpansionKey() {
		return SettingsKey.of(getSettingsSectionName(), "DisableStatusBarExpansion");
	}

	private SettingsKey enableKeyguardKey() {
		return SettingsKey.of(getSettingsSectionName(), "EnableKeyguard");
	}

	private SettingsKey enableNativeNotificationsKey() {
		return SettingsKey.of(getSettingsSectionName(), "EnableNativeNotifications");
	}

	private SettingsKey enableNotificationSoundKey() {
		return SettingsKey.of(getSettingsSectionName(), "EnableNotificationSound");
	}

	private SettingsKey enablePowerMenuKey() {
		return SettingsKey.of(getSettingsSectionName(), "EnablePowerMenu");
	}

	private SettingsKey enableRecentsButtonKey() {
		return SettingsKey.of(getSettingsSectionName(), "EnableRecentsButton");
	}

	private SettingsKey enableSystemInformationKey() {
		return SettingsKey.of(getSettingsSectionName(), "EnableSystemInformation");
	}

	/**
	 * Stores the point as an object value; readGeolocation reads it back with
	 * getObject(GeoPoint.class).
	 */
	private void storeGeolocation(final SettingsKey geofenceKey, final GeoPoint geolocation) {
		storage.setValue(geofenceKey, StorageValue.ofObject(geolocation));
	}

	private SettingsKey hideFloatingHomeButtonKey() {
		return SettingsKey.of(getSettingsSectionName(), "HideFloatingHomeButton");
	}

	/**
	 * Places the given entry name in the post-auth section; used only to build the logged-in user
	 * constants.
	 */
	private static SettingsKey loggedInUserKey(final String key) {
		return SettingsKey.of(postAuthSectionName, key);
	}

	/**
	 * Returns the time of day for 23:59:59
	 *
	 * @throws DeviceOperationException
	 */
	private long endOfDayTime() throws DeviceOperationException {
		// Goes through parseTimeOfDay, so the result is in the same units as parsed start and end
		// times and the read methods can substitute it for an end time directly.
		return parseTimeOfDay(StorageValue.of("23:59:59"));
	}

	/**
	 * Returns absent when getObject yields nothing for the key. Otherwise the coordinates are
	 * copied into a new GeoPoint.
	 */
	private Optional<GeoPoint> readGeolocation(final SettingsKey geofenceKey) {
		final GeoPoint geopoint = storage.getValue(geofenceKey).getObject(GeoPoint.class).orNull();
		if (geopoint == null) return Optional.absent();

		try {
			final double latitude = geopoint.getLatitude();
			final double longitude = geopoint.getLongitude();
			return Optional.of(new GeoPoint(latitude, longitude));
		} catch (NumberFormatException e) {
			// If reading the coordinates throws NumberFormatException, the stored entry is deleted
			// so later calls return absent straight away.
			storage.remove(geofenceKey);
			return Optional.absent();
		}
	}

	/**
	 * Stored per current settings section, like the other keys built from getSettingsSectionName.
	 */
	private SettingsKey revertTimeoutKey() {

		return SettingsKey.of(getSettingsSectionName(), "RevertTimeout");
	}

	/**
	 * Reads the HdnNum count, which is 0 when missing, and builds one item per index from 0 to
	 * count minus one; a count of 0 or less yields an empty list.
	 */
	private List<MenuItem2> parseHiddenEntries(final SettingsSection section) {
		final List<MenuItem2> menuItems = new ArrayList<>();

		int itemCount = section.getEntry(hiddenNumKey).getInt().or(0);

		for (int i = 0; i < itemCount; ++i) {
			HiddenMenuSection item = new HiddenMenuSection(section, i);
			// Hidden items carry only a name and the converted prefix, with an empty image path
			// and both boolean flags false.
			menuItems.add(new MenuItem2(item.getHiddenName(), converter.create(item.getPrefix()), "", false, false));
		}

		return menuItems;
	}

	/**
	 * Converts a threshold in knots to metres per second; for example "20" gives 20 /
	 * 1.94384449244, about 10.29. A string that Double.valueOf cannot parse throws
	 * NumberFormatException out to the caller.
	 */
	private static float parseSpeedThreshold(final String thresholdStr) {
		return (float) (Double.valueOf(thresholdStr) / knotsPerMps);
	}

	/**
	 * Indexes entries the same way as parseHiddenEntries but is driven by MnuNum, and each item
	 * keeps the image path, flag and single-app setting read by MenuItemSettings.
	 */
	private List<MenuItem2> parseMenuEntries(final SettingsSection section) {
		final List<MenuItem2> menuItems = new ArrayList<>();
		int itemCount = section.getEntry(menuNumKey).getInt().or(0);

		for (int i = 0; i < itemCount; i++) {
			MenuItemSettings item = new MenuItemSettings(section, i);
			menuItems.add(new MenuItem2(item.getName(), converter.create(item.getPrompt()), item.getImagePath(), item.isFlagged(), item.isSingleApp()));
		}

		return menuItems;
	}

	/**
	 * Returns the time of day parsed from a "hours:minutes[:seconds]" value, or 0 for an empty value
	 *
	 * @throws DeviceOperationException
	 */
	private static long parseTimeOfDay(final StorageValue value) throws DeviceOperationException {
		// A missing value is treated like an empty one. Anything else needs a colon with parseable
		// hours and minutes; seconds are optional and become 0 when missing or unparseable. For
		// example "8:30" and "8:30:xx" both pass 8, 30, 0 to DateUtils2.toSecondsOfDay, while
		// "830", ":30" or "8:xx" throw DeviceOperationException with the raw value in the message.
		final String strCandidate = value.getString().or("");

		if (StringUtils.isNullOrEmpty(strCandidate)) return 0;
		if (strCandidate.indexOf(':') != -1) {
			final String[] split = strCandidate.split(":");
			Optional<Integer> hours = Optional.absent();
			Optional<Integer> minutes = Optional.absent();
			Optional<Integer> seconds = Optional.absent();
			if (split.length > 0) hours = ParseUtils.parseInt(split[0]);
			if (split.length > 1) minutes = ParseUtils.parseInt(split[1]);
			if (split.length > 2) seconds = ParseUtils.parseInt(split[2]);

			if (hours.isPresent() && minutes.isPresent()) {
				return DateUtils2.toSecondsOfDay(hours.get(), minutes.get(), seconds.isPresent() ? seconds.get() : 0);
			}
		}

		throw new DeviceOperationException("Could not parse value: " + value);
	}

	/**
	 * Reads CarrierNm0 up to CarrierNm(count - 1), trimming each value. Blank or missing entries
	 * are skipped, so the list can be shorter than CarrierNum: a count of 3 with CarrierNm1 blank
	 * yields two names.
	 */
	private List<String> readCarrierNames(final SettingsSection section) {
		final List<String> carrierNames = new ArrayList<>();
		int itemCount = section.getEntry(carrierNumKey).getInt().or(0);

		for (int i = 0; i < itemCount; ++i) {
			final String strCandidate = section.getEntry("CarrierNm" + i).getString().or("").trim();
			if (!strCandidate.isEmpty()) {
				carrierNames.add(strCandidate);
			}
		}

		return carrierNames;
	}

	/**
	 * Consumes the split parts two at a time as latitude then longitude. The bound length - 1
	 * drops a trailing unpaired value, and a pair with either part unparseable is skipped:
	 * "10,20,30" yields one point (10, 20), and "10,x,30,40" yields one point (30, 40).
	 */
	private List<GeoPoint> parseVertices(final String verticesString) {
		final List<GeoPoint> vertices = new ArrayList<>();

		if (!StringUtils.isNullOrEmpty(verticesString)) {
			// String.split drops trailing empty strings, so "10,20," still yields exactly the one
			// pair (10, 20).
			final String[] vertexParts = verticesString.split(",");
			for (int i = 0; i < vertexParts.length - 1; i += 2) {
				final Optional<Double> latitude = ParseUtils.parseDouble(vertexParts[i]);
				final Optional<Double> longitude = ParseUtils.parseDouble(vertexParts[i + 1]);
				if (latitude.isPresent() && longitude.isPresent()) vertices.add(new GeoPoint(latitude.get(), longitude.get()));
			}
		}

		return vertices;
	}

	private SettingsKey activitySuppressionKey() {
		return SettingsKey.of(getSettingsSectionName(), "ActivitySuppression");
	}

	/**
	 * Set by markConfigurationIncomplete and removed by clearConfigurationIncomplete; an absent
	 * entry reads as false.
	 */
	public boolean isConfigurationIncomplete() {
		return storage.getValue(configurationIncompleteKey).getBoolean().or(false);
	}

	public void setDefaultLauncher(final String defaultLauncher) {
		storage.setValue(defaultLauncherKey, StorageValue.of(defaultLauncher));
	}

	public boolean isDeviceLockPinConfigured() {
		return storage.getValue(deviceLockPinConfiguredKey).getBoolean().or(false);
	}

	public void setDeviceLockPinConfigured(final boolean isDeviceLockPinConfigured) {
		storage.setValue(deviceLockPinConfiguredKey, StorageValue.of(isDeviceLockPinConfigured));
	}

	/**
	 * A stored current profile always wins. Without one, the fallback is Kiosk when kiosk is
	 * enabled; otherwise it is the first enabled mode in the order speed, cellular, battery,
	 * disconnect, geofence, and Kiosk again when none is enabled. For example, kiosk off with
	 * cellular and battery both on gives the cellular profile id.
	 */
	public int getCurrentProfileId() {
		int defaultProfile = LockdownMode.KIOSK.getProfileId();
		if (!isKioskEnabled()) {
			if (isSpeedEnabled()) defaultProfile = LockdownMode.SPEED.getProfileId();
			else if (isCellularEnabled()) defaultProfile = LockdownMode.CELLULAR.getProfileId();
			else if (isBatteryEnabled()) defaultProfile = LockdownMode.BATTERY.getProfileId();
			else if (isDisconnectEnabled()) defaultProfile = LockdownMode.DISCONNECT.getProfileId();
			else if (isGeofenceEnabled()) defaultProfile = LockdownMode.GEOFENCE.getProfileId();
		}
		return storage.getValue(currentProfileKey).getInt().or(defaultProfile);
	}

	public boolean isDeviceScreenLocked() {
		return storage.getValue(deviceScreenLockedKey).getBoolean().or(false);
	}

	public void setDeviceScreenLocked(final boolean isDeviceScreenLocked) {
		storage.setValue(deviceScreenLockedKey, StorageValue.of(isDeviceScreenLocked));
	}

	public Optional<String> getDefaultLauncher() {
		return storage.getValue(defaultLauncherKey).getString();
	}

	public boolean isDeviceShutdownHappened() {
		return storage.getValue(deviceShutdownKey).getBoolean().or(false);
	}

	public void setDeviceShutdownHappened(final boolean isDeviceShutdownHappened) {
		storage.setValue(deviceShutdownKey, StorageValue.of(isDeviceShutdownHappened));
	}

	public String getDefaultSessionPin() {
		return storage.getValue(defaultSessionPinKey).getString().or("");
	}

	public boolean isDisconnectEnabled() {
		return storage.getValue(disconnectEnabledKey).getBoolean().or(false);
	}

	/**
	 * The key is resolved from the current settings section, so the value lands in whichever
	 * section is current at call time.
	 */
	void setStatusBarExpansionDisabled(final boolean disableStatusBarExpansion) {
		storage.setValue(disableStatusBarExpansionKey(), StorageValue.of(disableStatusBarExpansion));
	}

	/**
	 * Stored as an int and widened to long; missing gives 0. This is returned whether or not
	 * isLogoutOnInactivity holds.
	 */
	public long getInactivityDurationMs() {
		return storage.getValue(inactivityDurationKey).getInt().or(0);
	}

	public boolean isKioskEnabled() {
		return storage.getValue(kioskEnabledKey).getBoolean().or(false);
	}

	public void setAuthEnabledInPreviousConfig(final boolean authEnabled) {
		storage.setValue(authEnabledPreviousConfigKey, StorageValue.of(authEnabled));
	}

	/**
	 * Read as a long; missing gives 0.
	 */
	public long getScreenTimeoutMs() {
		return storage.getValue(screenTimeoutDurationKey).getLong().or(0L);
	}

	public boolean isGeofenceEnabled() {
		return storage.getValue(geofenceEnabledKey).getBoolean().or(false);
	}

	public void setLastGeolocation(final GeoPoint geolocation) {
		storeGeolocation(lastGeolocationKey, geolocation);
	}

	/**
	 * Inverts the hide flag, and a missing flag counts as hidden, so the button is reported
	 * visible only when HideFloatingHomeButton is explicitly false.
	 */
	public boolean isFloatingHomeButtonVisible() {
		return !storage.getValue(hideFloatingHomeButtonKey()).getBoolean().or(true);
	}

	/**
	 * Converts the list to an array before storing, the shape getLauncherPackages reads back.
	 */
	public void setLauncherList(final List<String> launcherList) {
		final String[] launchers = launcherList.toArray(new String[launcherList.size()]);
		storage.setValue(launchersKey, StorageValue.ofObject(launchers));
	}

	/**
	 * True only when HomeScreenConfigType reads as an int; setKioskProfileSection writes nothing
	 * while this is false.
	 */
	public boolean hasHomeScreenConfigType() {
		return storage.getValue(kioskHomeScreenConfigTypeKey).getInt().isPresent();
	}

	public void setLockdownEnabled(final boolean isEnabled) {
		storage.setValue(lockdownEnabledKey, StorageValue.of(isEnabled));
	}

	/**
	 * Defaults to true when unset, unlike most flags here, which default to false.
	 */
	public boolean isKeyguardEnabled() {
		return storage.getValue(enableKeyguardKey()).getBoolean().or(true);
	}

	public void setLockdownScreenUnlocked(final boolean isLockdownScreenUnlocked) {
		storage.setValue(lockdownScreenUnlockedKey, StorageValue.of(isLockdownScreenUnlocked));
	}

	/**
	 * Counts the entries of the whole Kiosk section, not its menu items.
	 */
	public boolean hasMultipleKioskEntries() {
		return storage.getSection(kioskSection).size() > 1;
	}

	public void setLockedScreenFinishTime(final Long lockedDeviceScreenFinishTimeStamp) {
		storage.setValue(lockedScreenFinishTimeKey, StorageValue.of(lockedDeviceScreenFinishTimeStamp));
	}

	public boolean isLockDeviceOnFailedAttempt() {
		return storage.getValue(lockDeviceOnFailedKey).getBoolean().or(false);
	}

	/**
	 * Writes the eleven identity fields one key at a time, then hands the PIN hash, algorithm and
	 * length to saveLoggedInUserPin so those three can also be replaced on their own;
	 * getLoggedInUser reads the same keys back.
	 */
	public void saveLoggedInUser(final LockdownUserDetails userDetails) {
		storage.setValue(loggedInUserRIdKey, StorageValue.of(userDetails.getUserRId()));
		storage.setValue(loggedInUserFirstNameKey, StorageValue.of(userDetails.getFirstName()));
		storage.setValue(loggedInUserLastNameKey, StorageValue.of(userDetails.getLastName()));
		storage.setValue(loggedInUserNameKey, StorageValue.of(userDetails.getUserName()));
		storage.setValue(loggedInUserEmailKey, StorageValue.of(userDetails.getEmail()));
		storage.setValue(loggedInUserGroupNameKey, StorageValue.of(userDetails.getGroupName()));
		storage.setValue(loggedInUserGroupRIdKey, StorageValue.of(userDetails.getGroupRId()));
		storage.setValue(loggedInUserDirectoryNameKey, StorageValue.of(userDetails.getDirectoryName()));
		storage.setValue(loggedInUserDirectoryRefIdKey, StorageValue.of(userDetails.getDirectoryRefId()));
		storage.setValue(loggedInUserDirectoryTypeKey, StorageValue.of(userDetails.getDirectoryType()));
		storage.setValue(loggedInUserLoginMethodIdKey, StorageValue.of(userDetails.getLoginMethodId()));
		saveLoggedInUserPin(userDetails.getPinHashValue(), userDetails.getPinHashAlgo(), userDetails.getPinLength());
	}

	public boolean isLockdownEnabled() {
		return storage.getValue(lockdownEnabledKey).getBoolean().or(false);
	}

	public void setNotifyKioskStateOn(final boolean isNotifyKioskStateOn) {
		storage.setValue(notifyKioskStateOnKey, StorageValue.of(isNotifyKioskStateOn));
	}

	public boolean isLockdownScreenUnlocked() {
		return storage.getValue(lockdownScreenUnlockedKey).getBoolean().or(false);
	}

	public void setOrientation(final String orientation) {
		storage.setValue(orientationKey, StorageValue.of(orientation));
	}

	/**
	 * Like the other logout checks and the NFC check, this is gated by isKioskAuthEnabled: with
	 * AuthEnabled false it returns false whatever LogoutOnCradleIn holds.
	 */
	public boolean isLogoutOnCradleIn() {
		return isKioskAuthEnabled() && storage.getValue(logoutOnCradleKey).getBoolean().or(false);
	}

	/**
	 * Defaults to one second when nothing is stored.
	 */
	public int getForegroundPollingTimeSec() {
		return storage.getValue(foregroundPollingTimeKey).getInt().or(1);
	}

	public boolean isLogoutOnInactivity() {
		return isKioskAuthEnabled() && storage.getValue(logoutOnInactivityKey).getBoolean().or(false);
	}

	public void setSessionNfcTag(final String nfcTag) {
		storage.setValue(sessionNfcTagKey, StorageValue.of(nfcTag));
	}

	public boolean isLogoutOnTimeInterval() {
		return isKioskAuthEnabled() && storage.getValue(logoutOnTimeIntervalKey).getBoolean().or(false);
	}

	/**
	 * Stores the settings section name of the given profile as the current settings section
	 *
	 * @param profileId profileId of the newly applied profile
	 */
	public void setKioskProfileSection(final int profileId) {
		// Writes nothing when no home screen config type is stored, which leaves
		// getSettingsSectionName on its previous value or on Kiosk. Otherwise the id is mapped to
		// its LockdownMode, and that mode's section name becomes the section for every key built
		// at call time.
		if (!hasHomeScreenConfigType()) return;
		LockdownMode lockdownMode = LockdownMode.Companion.findByProfileId(profileId);
		storage.setValue(settingsSectionKey, StorageValue.of(lockdownMode.getProfileSectionName()));
	}

	/**
	 * Returns "unspecified" when no orientation has been stored.
	 */
	public String getOrientation() {
		return storage.getValue(orientationKey).getString().or("unspecified");
	}

	public boolean isNativeNotificationsEnabled() {
		return storage.getValue(enableNativeNotificationsKey()).getBoolean().or(false);
	}

	/**
	 * A non-zero status both switches the speed floating button on and is stored as its threshold
	 * time; for example 30 stores true and 30, while 0 stores false and 0.
	 */
	public void setFloatingButtonSettings(final int schedulingStatus) {
		storage.setValue(showSpeedFloatingButtonKey, StorageValue.of(schedulingStatus != 0));
		storage.setValue(speedFloatingButtonThresholdKey, StorageValue.of(schedulingStatus));
	}

	public Optional<String> getSubFolder() {
		return storage.getValue(subFolderKey).getString();
	}

	public boolean isNfcAuthEnabled() {
		return isKioskAuthEnabled() && storage.getValue(nfcAuthEnabledKey).getBoolean().or(false);
	}

	public void setMaxFailedAttempts(final int maxFailedAttempts) {
		storage.setValue(unlockFailedCountKey, StorageValue.of(maxFailedAttempts));
	}

	/**
	 * Guava's Optional.or evaluates its argument before the call, so the last geolocation is
	 * always read, and removed if unreadable, even when a cooldown point exists and is the one
	 * returned.
	 */
	public Optional<GeoPoint> getGeolocation(final int cooldownId) {
		return findCooldownGeolocation(cooldownId).or(readGeolocation(lastGeolocationKey));
	}

	public boolean isNotifyKioskStateOn() {
		return storage.getValue(notifyKioskStateOnKey).getBoolean().or(false);
	}

	/**
	 * Returns whatever storage.setValue reports for the write.
	 */
	public boolean saveUserLoggedIn(final boolean isLoggedIn) {
		return storage.setValue(userLoggedInKey, StorageValue.of(isLoggedIn));
	}

	/**
	 * A missing launcher list gives an empty list, and the result is an immutable list built from
	 * the stored array.
	 */
	public ImmutableCollection<String> getLauncherPackages() {
		return ImmutableList.copyOf(storage.getValue(launchersKey).getObject(String[].class).or(new String[]{}));
	}

	public boolean isRecentsButtonEnabled() {
		return storage.getValue(enableRecentsButtonKey()).getBoolean().or(false);
	}

	/**
	 * Inverts DoNotAutoLaunchOnProfileSwitch, so auto-launch stays on unless that flag is
	 * explicitly true.
	 */
	boolean shouldAutoLaunchOnProfileSwitch() {
		return !storage.getValue(doNotAutoLaunchKey).getBoolean().or(false);
	}

	/**
	 * Stored seconds times 1000; for example 3 gives 3000, and a missing value gives 0.
	 */
	public long getFinishedDelayMillis() {
		return storage.getValue(finishedDelaySecondsKey).getLong().or(0L) * 1000;
	}

	/**
	 * isKioskUserLoggedIn itself requires AuthEnabled, so AuthEnabled, IsUserLoggedIn and the
	 * post-auth Enabled flag must all be true.
	 */
	public boolean isPostAuthEnabled() {
		return isKioskUserLoggedIn() && storage.getValue(postAuthEnabledKey).getBoolean().or(false);
	}

	public boolean isBlockAllApps() {
		return storage.getValue(blockAllAppsKey).getBoolean().or(false);
	}

	/**
	 * -1 means that no height has been stored.
	 */
	public int getStatusBarHeight() {
		return storage.getValue(statusBarHeightKey).getInt().or(-1);
	}

	/**
	 * The power menu is enabled by default when the flag is unset.
	 */
	public boolean isPowerMenuEnabled() {
		return storage.getValue(enablePowerMenuKey()).getBoolean().or(true);
	}

	public boolean isSettingsChangesDisabled() {
		return storage.getValue(disableSettingsChangesKey()).getBoolean().or(false);
	}

	public Long getLockedScreenFinishTime() {
		return storage.getValue(lockedScreenFinishTimeKey).getLong().or(0L);
	}

	/**
	 * Reads the LockdownLocal snapshot made by copySamsungSoftBlockingToLocal, not the configured
	 * Kiosk value.
	 */
	public boolean isLocalSamsungSoftBlockingEnabled() {
		return storage.getValue(localSamsungSoftBlockingKey).getBoolean().or(false);
	}

	public boolean isStatusBarExpansionDisabled() {
		return storage.getValue(disableStatusBarExpansionKey()).getBoolean().or(false);
	}

	/**
	 * Missing strings become empty and a missing PIN length becomes -1, so no field read here is
	 * null.
	 */
	public LockdownUserDetails getLoggedInUser() {
		final String userRId = storage.getValue(loggedInUserRIdKey).getString().or("");
		final String firstName = storage.getValue(loggedInUserFirstNameKey).getString().or("");
		final String lastName = storage.getValue(loggedInUserLastNameKey).getString().or("");
		final String userName = storage.getValue(loggedInUserNameKey).getString().or("");
		final String email = storage.getValue(loggedInUserEmailKey).getString().or("");
		final String groupName = storage.getValue(loggedInUserGroupNameKey).getString().or("");
		final String groupRId = storage.getValue(loggedInUserGroupRIdKey).getString().or("");
		final String directoryName = storage.getValue(loggedInUserDirectoryNameKey).getString().or("");
		final String directoryRefId = storage.getValue(loggedInUserDirectoryRefIdKey).getString().or("");
		final String directoryType = storage.getValue(loggedInUserDirectoryTypeKey).getString().or("");
		final String loginMethodId = storage.getValue(loggedInUserLoginMethodIdKey).getString().or("");
		final String pinHashValue = storage.getValue(loggedInUserPinHashValueKey).getString().or("");
		final String pinHashAlgo = storage.getValue(loggedInUserPinHashAlgoKey).getString().or("");
		final int pinLength = storage.getValue(loggedInUserPinLengthKey).getInt().or(-1);

		// The constructor takes groupRId before groupName, the reverse of the read order above, so
		// argument positions must follow LockdownUserDetails when editing.
		return new LockdownUserDetails(userRId, firstName, lastName, userName, email,
				groupRId, groupName, directoryName, directoryRefId, directoryType, loginMethodId, pinHashValue, pinHashAlgo, pinLength);
	}

	public boolean isSnapHomeScreen() {
		// A missing config type is treated as the MC home screen id, so only an explicitly stored
		// SNAP type returns true.
		final HomeScreenType configType = HomeScreenType.Companion.fromHomeScreenId(storage.getValue(kioskHomeScreenConfigTypeKey).getInt().or(HomeScreenType.MC.getHomeScreenId()));
		return (HomeScreenType.SNAP == configType);

	}

	public boolean isFloatingHomeButtonHidden() {
		return !storage.getValue(hideFloatingHomeButtonKey()).getBoolean().or(false);
	}

	/**
	 * Reads the directory type as an int. Only values of 0 and above reach
	 * DirectoryType.fromValue; a missing or negative value returns null, so callers must handle
	 * null.
	 */
	public DirectoryType getDirectoryType() {
		final int directoryTypeId = storage.getValue(loggedInUserDirectoryTypeKey).getInt().or(-1);
		if (directoryTypeId > -1) {
			return DirectoryType.Companion.fromValue(directoryTypeId);
		}
		return null;
	}

	/**
	 * A missing local value counts as hard blocking on, so this returns true only when the
	 * LockdownLocal copy is explicitly false.
	 */
	public boolean isLocalHardBlockingDisabled() {
		return !storage.getValue(localHardBlockingKey).getBoolean().or(true);
	}

	public boolean isEnableRecentApps() {
		return storage.getValue(enableRecentAppsKey).getBoolean().or(false);
	}

	public String getPinHashAlgorithm() {
		return storage.getValue(loggedInUserPinHashAlgoKey).getString().or("");
	}

	public boolean isSpeedEnabled() {
		return storage.getValue(speedEnabledKey).getBoolean().or(false);
	}

	public boolean isHideSystemBar() {
		return storage.getValue(hideSystemBarKey).getBoolean().or(false);
	}

	public String getPinHashValue() {
		return storage.getValue(loggedInUserPinHashValueKey).getString().or("");
	}

	public boolean isShowSpeedFloatingButton() {
		return storage.getValue(showSpeedFloatingButtonKey).getBoolean().or(false);
	}

	/**
	 * While local hard blocking is off or AFW soft blocking is on, sound also requires status bar
	 * expansion to be disabled; otherwise only the EnableNotificationSound flag counts. For
	 * example, with AFW soft blocking on and expansion allowed, sound is off even when its flag is
	 * true.
	 */
	public boolean shouldEnableNotificationSound() {
		if (isLocalHardBlockingDisabled() || isAfwSoftBlockingEnabled()) {
			return isStatusBarExpansionDisabled() && storage.getValue(enableNotificationSoundKey()).getBoolean().or(false);
		}
		return storage.getValue(enableNotificationSoundKey()).getBoolean().or(false);
	}

	/**
	 * -1 when no PIN length has been saved, which getLockdownLauncherCount treats as unusable.
	 */
	public int getPinLength() {
		return storage.getValue(loggedInUserPinLengthKey).getInt().or(-1);
	}

	public boolean isSystemInformationEnabled() {
		return storage.getValue(enableSystemInformationKey()).getBoolean().or(false);
	}

	public boolean isAfwSamsungSoftBlockingEnabled() {
		return storage.getValue(afwSamsungSoftBlockingKey).getBoolean().or(false);
	}

	public String getLoggedInUserRId() {
		return storage.getValue(loggedInUserRIdKey).getString().or("");
	}

	/**
	 * Checks AuthEnabled first, so an IsUserLoggedIn value that is still true is ignored once
	 * authentication is turned off.
	 */
	public boolean isKioskUserLoggedIn() {
		return isKioskAuthEnabled() && storage.getValue(userLoggedInKey).getBoolean().or(false);
	}

	public boolean isActivitySuppressed() {
		return storage.getValue(activitySuppressionKey()).getBoolean().or(false);
	}

	/**
	 * Logging out on agent restart and logging out on device restart both default to true when
	 * unset.
	 */
	public boolean isLogoutOnAgentRestart() {
		return storage.getValue(logoutOnAgentRestartKey).getBoolean().or(true);
	}

	boolean isSamsungSoftBlockingEnabled() {
		return storage.getValue(samsungSoftBlockingKey).getBoolean().or(false);
	}

	public boolean isLogoutOnDeviceRestart() {
		return storage.getValue(logoutOnDeviceRestartKey).getBoolean().or(true);
	}

	/**
	 * Inverts the configured Kiosk-section value with a missing value counting as on, the same
	 * rule isLocalHardBlockingDisabled applies to the LockdownLocal copy.
	 */
	boolean isHardBlockingDisabled() {
		return !storage.getValue(hardBlockingKey).getBoolean().or(true);
	}

	public boolean isWipeDataOnFailedAttempt() {
		return storage.getValue(wipeDataOnFailedKey).getBoolean().or(false);
	}

	public boolean isUseFullscreen() {
		return storage.getValue(useFullscreenKey).getBoolean().or(false);
	}

	/**
	 * Absent when the current settings section holds no revert timeout, which leaves the default
	 * to the caller.
	 */
	public Optional<Integer> getRevertTimeOut() {
		return storage.getValue(revertTimeoutKey()).getInt();
	}

	/**
	 * Missing enabled, threshold and day values fall back to false and 0. Start and end go through
	 * parseTimeOfDay, so one malformed time aborts the whole read with DeviceOperationException.
	 */
	BatteryLockdownConfig readBatteryLockdown() throws DeviceOperationException {
		final SettingsSection section = storage.getSection(batterySection);
		final boolean isEnabled = section.getEntry(enabledKey).getBoolean().or(false);
		final int threshold = section.getEntry(thresholdKey).getInt().or(0);
		final int enabledDays = section.getEntry(enabledDaysKey).getInt().or(0);
		final long startTime = parseTimeOfDay(section.getEntry(startTimeKey));
		long endTime = parseTimeOfDay(section.getEntry(endTimeKey));
		// An end at or before the start, including both missing (0 and 0), is replaced by the end
		// of day; for example start "22:00" with end "06:00" becomes 22:00 to 23:59:59 rather than
		// an overnight window.
		if (endTime <= startTime) {
			logger.debug("Battery" + endTimeWarning);
			endTime = endOfDayTime();
		}
		// Missing script entries become null here and in readSpeedLockdown, while the disconnect,
		// geofence and cellular reads use an empty string.
		final String scriptFile = section.getEntry(scriptFileKey).getString().orNull();
		final String scriptDisengageFile = section.getEntry(scriptDisengageFileKey).getString().orNull();
		final String homeScreenId = section.getEntry(LockdownSettingsStore.homeScreenIdKey).getString().orNull();
		final List<MenuItem2> menuItems = parseMenuEntries(section);
		final List<MenuItem2> hiddenItems = parseHiddenEntries(section);

		return new BatteryLockdownConfig(isEnabled, threshold, enabledDays, startTime, endTime,
				scriptFile, scriptDisengageFile, menuItems, hiddenItems, settingsHelper.getKioskDirectory(), homeScreenId);
	}

	public boolean isSkipClearRecentApps() {
		return storage.getValue(skipClearRecentAppsKey).getBoolean().or(false);
	}

	public String getSessionNfcTag() {
		return storage.getValue(sessionNfcTagKey).getString().or("");
	}

	/**
	 * Reads the threshold as a long where battery reads an int; otherwise it applies the same
	 * defaults and the same end-time replacement.
	 */
	DisconnectLockdownProfile readDisconnectLockdown() throws DeviceOperationException {
		final SettingsSection section = storage.getSection(disconnectSection);
		final boolean isEnabled = section.getEntry(enabledKey).getBoolean().or(false);
		final long threshold = section.getEntry(thresholdKey).getLong().or(0L);
		final long startTime = parseTimeOfDay(section.getEntry(startTimeKey));
		long endTime = parseTimeOfDay(section.getEntry(endTimeKey));
		if (endTime <= startTime) {
			logger.debug("Disconnect" + endTimeWarning);
			endTime = endOfDayTime();
		}
		final int enabledDays = section.getEntry(enabledDaysKey).getInt().or(0);
		final String scriptFile = section.getEntry(scriptFileKey).getString().or("");
		final String scriptDisengageFile = section.getEntry(scriptDisengageFileKey).getString().or("");
		final List<MenuItem2> menuItems = parseMenuEntries(section);
		final List<MenuItem2> hiddenItems = parseHiddenEntries(section);
		final String homeScreenId = section.getEntry(LockdownSettingsStore.homeScreenIdKey).getString().orNull();

		return new DisconnectLockdownProfile(isEnabled, threshold, enabledDays, startTime, endTime,
				scriptFile, scriptDisengageFile, menuItems, hiddenItems, settingsHelper.getKioskDirectory(), homeScreenId);
	}

	void setAfwSoftBlocking(final boolean afwSoftBlocking) {
		storage.setValue(afwSoftBlockingKey, StorageValue.of(afwSoftBlocking));
	}

	public int getSessionPinLength() {
		return storage.getValue(sessionPinLengthKey).getInt().or(0);
	}

	/**
	 * Enabled comes from the Kiosk Enabled key, while menu, hidden and home screen entries come
	 * from the same Kiosk section; no time window or scripts are read for this profile.
	 */
	public KioskProfile readKioskConfig() {
		final SettingsSection section = storage.getSection(kioskSection);
		final boolean isEnabled = storage.getValue(kioskEnabledKey).getBoolean().or(false);
		final List<MenuItem2> menuItems = parseMenuEntries(section);
		final List<MenuItem2> hiddenItems = parseHiddenEntries(section);
		final String homeScreenId = section.getEntry(LockdownSettingsStore.homeScreenIdKey).getString().orNull();

		return new KioskProfile(menuItems,
				settingsHelper.getKioskDirectory(), isEnabled, hiddenItems, homeScreenId);
	}

	/**
	 * Snapshots the configured AFW Samsung flag into LockdownLocal, with missing treated as false;
	 * isLocalAfwSamsungSoftBlockingEnabled reads the snapshot.
	 */
	void copyAfwSamsungToLocal() {
		final boolean afwSoftBlocking = storage.getValue(afwSamsungSoftBlockingKey).getBoolean().or(false);
		storage.setValue(localAfwSamsungSoftBlockingKey, StorageValue.of(afwSoftBlocking));
	}

	/**
	 * Uses the logged-in user's PIN length when a kiosk user is logged in with a stored PIN hash,
	 * and otherwise the session PIN length. A result of 0 or less falls back to 6: a user whose
	 * PIN length is 4 gives 4, while no login and no SessionPinLength gives 6.
	 */
	public int getLockdownLauncherCount() {
		final int count;
		if (isKioskUserLoggedIn() && !getPinHashValue().isEmpty()) {
			count = getPinLength();
		} else {
			count = getSessionPinLength();
		}

		if (count > 0) return count;
		return defaultLauncherCount;
	}

	/**
	 * Unparseable vertex pairs are skipped without error, whereas a malformed start or end time
	 * aborts the read with DeviceOperationException.
	 */
	GeofenceLockdownProfile readGeofenceLockdown() throws DeviceOperationException {
		final SettingsSection section = storage.getSection(geofenceSection);
		final boolean isEnabled = section.getEntry(enabledKey).getBoolean().or(false);
		final String fenceName = section.getEntry(fenceNameKey).getString().or("");
		final String verticesString = section.getEntry(verticesKey).getString().or("");
		final List<GeoPoint> vertices = parseVertices(verticesString);
		final int enabledDays = section.getEntry(enabledDaysKey).getInt().or(0);
		final long startTime = parseTimeOfDay(section.getEntry(startTimeKey));
		long endTime = parseTimeOfDay(section.getEntry(endTimeKey));
		if (endTime <= startTime) {
			logger.debug("Geofence" + endTimeWarning);
			endTime = endOfDayTime();
		}
		final String scriptFile = section.getEntry(scriptFileKey).getString().or("");
		final String scriptDisengageFile = section.getEntry(scriptDisengageFileKey).getString().or("");
		final List<MenuItem2> menuItems = parseMenuEntries(section);
		final List<MenuItem2> hiddenItems = parseHiddenEntries(section);
		final String homeScreenId = section.getEntry(LockdownSettingsStore.homeScreenIdKey).getString().orNull();

		return new GeofenceLockdownProfile(isEnabled, fenceName, vertices, enabledDays, startTime, endTime,
				scriptFile, scriptDisengageFile, menuItems, hiddenItems,
				settingsHelper.getKioskDirectory(), homeScreenId);
	}

	/**
	 * A missing Kiosk value is copied as true, the same default isHardBlockingDisabled uses, so
	 * the configured and local readings agree after the copy.
	 */
	void copyHardBlockingToLocal() {
		final boolean hardBlocking = storage.getValue(hardBlockingKey).getBoolean().or(true);
		storage.setValue(localHardBlockingKey, StorageValue.of(hardBlocking));
	}

	/**
	 * Falls back to Kiosk until setKioskProfileSection stores another section name.
	 */
	String getSettingsSectionName() {
		return storage.getValue(settingsSectionKey).getString().or(kioskSection);
	}

	/**
	 * Copies the configured Samsung soft-blocking flag into LockdownLocal, with missing treated as
	 * false.
	 */
	void copySamsungSoftBlockingToLocal() {
		final boolean samsungSoftBlocking = storage.getValue(samsungSoftBlockingKey).getBoolean().or(false);
		storage.setValue(localSamsungSoftBlockingKey, StorageValue.of(samsungSoftBlocking));
	}

	public String getVersionName() {
		return storage.getValue(appVersionIdKey).getString().or("");
	}

	/**
	 * Parses no times, so unlike the other conditional profiles this read declares no
	 * DeviceOperationException; carrier names come from readCarrierNames.
	 */
	CellularLockdownProfile readCellularLockdown() {
		final SettingsSection section = storage.getSection(cellularSection);
		final boolean isEnabled = section.getEntry(enabledKey).getBoolean().or(false);
		final String scriptFile = section.getEntry(scriptFileKey).getString().or("");
		final String scriptDisengageFile = section.getEntry(scriptDisengageFileKey).getString().or("");
		final List<String> carrierNames = readCarrierNames(section);
		final List<MenuItem2> menuItems = parseMenuEntries(section);
		final List<MenuItem2> hiddenItems = parseHiddenEntries(section);
		final String homeScreenId = section.getEntry(LockdownSettingsStore.homeScreenIdKey).getString().orNull();

		return new CellularLockdownProfile(menuItems, settingsHelper.getKioskDirectory(),
				isEnabled, carrierNames, scriptFile, scriptDisengageFile, hiddenItems, homeScreenId);
	}

	/**
	 * Stored in milliseconds; missing gives 0.
	 */
	public long getUnlockRetryTimeoutMs() {
		return storage.getValue(unlockRetryTimeoutKey).getLong().or(0L);
	}

	public int getSpeedFloatingButtonThresholdTime() {
		return storage.getValue(speedFloatingButtonThresholdKey).getInt().or(0);
	}

	/**
	 * Reads the post-auth Enabled flag directly, without the login check in isPostAuthEnabled.
	 * Missing login and logout script names become null, and a missing template name becomes
	 * empty.
	 */
	public HiddenMenuTemplate readLockdownTemplate() {
		final SettingsSection section = storage.getSection(postAuthSectionName);
		final boolean isEnabled = storage.getValue(postAuthEnabledKey).getBoolean().or(false);
		final String templateName = section.getEntry(templateNameKey).getString().or("");
		final String loginScriptName = section.getEntry(loginScriptNameKey).getString().orNull();
		final String logoutScriptName = section.getEntry(logoutScriptNameKey).getString().orNull();
		final String homeScreenId = section.getEntry(LockdownSettingsStore.homeScreenIdKey).getString().orNull();
		final List<MenuItem2> menuItems = parseMenuEntries(section);
		final List<MenuItem2> hiddenItems = parseHiddenEntries(section);

		return new HiddenMenuTemplate(isEnabled, settingsHelper.getKioskDirectory(),
				templateName, loginScriptName, logoutScriptName, menuItems, hiddenItems, homeScreenId);
	}

	/**
	 * Stored as an int and widened to long; missing gives 0.
	 */
	public long getTimeIntervalDurationMs() {
		return storage.getValue(timeIntervalDurationKey).getInt().or(0);
	}

	/**
	 * Every missing field becomes an empty string. The constructor order (id, tenant, instance,
	 * minimum agent version, version id, name, type id, version) differs from the read order.
	 */
	public SnapAppInfo readAppInfo() {
		final String appId = storage.getValue(appIdKey).getString().or("");
		final String appName = storage.getValue(appNameKey).getString().or("");
		final String tenantId = storage.getValue(tenantIdKey).getString().or("");
		final String instanceId = storage.getValue(instanceIdKey).getString().or("");
		final String appTypeId = storage.getValue(appTypeIdKey).getString().or("");
		final String appVersionId = storage.getValue(appVersionIdKey).getString().or("");
		final String appVersion = storage.getValue(versionNameKey).getString().or("");
		final String minimumSnapAgentVersion = storage.getValue(minSnapAgentVersionKey).getString().or("");

		return new SnapAppInfo(appId, tenantId, instanceId, minimumSnapAgentVersion, appVersionId, appName, appTypeId, appVersion);
	}

	/**
	 * The threshold is read as a string, "0" when missing, and converted from knots to metres per
	 * second before the time window is parsed; a non-numeric threshold throws
	 * NumberFormatException from parseSpeedThreshold.
	 */
	SpeedLockdownProfile readSpeedLockdown() throws DeviceOperationException {
		final SettingsSection section = storage.getSection(speedSection);
		final boolean isEnabled = section.getEntry(enabledKey).getBoolean().or(false);
		final float threshold = parseSpeedThreshold(section.getEntry(thresholdKey).getString().or("0"));
		final int engage = section.getEntry(engageKey).getInt().or(0);
		final int disengage = section.getEntry(disengageKey).getInt().or(0);
		final long startTime = parseTimeOfDay(section.getEntry(startTimeKey));
		long endTime = parseTimeOfDay(section.getEntry(endTimeKey));
		if (endTime <= startTime) {
			logger.debug("Speed" + endTimeWarning);
			endTime = endOfDayTime();
		}
		final int enabledDays = section.getEntry(enabledDaysKey).getInt().or(0);
		// A missing CurrentState reads as 0.
		final int currentState = section.getEntry(currentStateKey).getInt().or(0);
		final String scriptFile = section.getEntry(scriptFileKey).getString().orNull();
		final String scriptDisengageFile = section.getEntry(scriptDisengageFileKey).getString().orNull();
		final List<MenuItem2> menuItems = parseMenuEntries(section);
		final List<MenuItem2> hiddenItems = parseHiddenEntries(section);
		final String homeScreenId = section.getEntry(LockdownSettingsStore.homeScreenIdKey).getString().orNull();

		return new SpeedLockdownProfile(menuItems, settingsHelper.getKioskDirectory(), isEnabled,
				threshold, engage, disengage, startTime, endTime,
				currentState, scriptFile, scriptDisengageFile, hiddenItems, enabledDays, homeScreenId);
	}

	public int getUnlockFailedAttemptCount() {
		return storage.getValue(unlockFailedCountKey).getInt().or(0);
	}

	/**
	 * A missing option is passed to UnlockOption.fromId as id 0.
	 */
	public UnlockOption getUnlockOption() {
		final int unlockOptionId = storage.getValue(unlockOptionKey).getInt().or(0);
		return UnlockOption.Companion.fromId(unlockOptionId);
	}

	/**
	 * Non-positive stored values such as 0 or -1 count as unset and are replaced by 5.
	 */
	public int getMaxFailedAttempts() {
		final int maxFailedAttemptValue = storage.getValue(maxFailedAttemptsKey).getInt().or(defaultMaxFailedAttempts);
		if (maxFailedAttemptValue > 0) return maxFailedAttemptValue;
		return defaultMaxFailedAttempts;
	}

	/**
	 * Clears nine sections, among them the post-auth section holding the logged-in user and the
	 * geofence section holding every cooldown geolocation; the LockdownSettings section is left in
	 * place.
	 */
	public void clearKioskStorage() {
		storage.clearSection(kioskSection);
		storage.clearSection(speedSection);
		storage.clearSection(lockdownLocalSection);
		storage.clearSection(postAuthSectionName);
		storage.clearSection(cellularSection);
		storage.clearSection(batterySection);
		storage.clearSection(disconnectSection);
		storage.clearSection(geofenceSection);
		storage.clearSection(themeSection);
	}

	public boolean isLocalAfwSamsungSoftBlockingEnabled() {
		return storage.getValue(localAfwSamsungSoftBlockingKey).getBoolean().or(false);
	}

	/**
	 * Removes only the post-auth section: the logged-in user, PIN data, session NFC tag, the
	 * screen lock flags and the post-auth Enabled flag.
	 */
	public void clearPostAuthStorage() {
		storage.clearSection(postAuthSectionName);
	}

	/**
	 * Reads the flag written by setAfwSoftBlocking, which shouldEnableNotificationSound also
	 * consults.
	 */
	public boolean isAfwSoftBlockingEnabled() {
		return storage.getValue(afwSoftBlockingKey).getBoolean().or(false);
	}

	/**
	 * Removes only the last geolocation; per-cooldown entries remain until the geofence section is
	 * cleared.
	 */
	public void clearLastGeolocation() {
		storage.remove(lastGeolocationKey);
	}

	public boolean isAllowEmergencyCallsOnly() {
		return storage.getValue(allowEmergencyCallsKey).getBoolean().or(false);
	}

	/**
	 * Stores the hash, algorithm and length together so that getPinLength, and through it
	 * getLockdownLauncherCount, match the stored hash.
	 */
	public void saveLoggedInUserPin(final String pinHashValue, final String pinHashAlgo, final int pinLength) {
		storage.setValue(loggedInUserPinHashValueKey, StorageValue.of(pinHashValue));
		storage.setValue(loggedInUserPinHashAlgoKey, StorageValue.of(pinHashAlgo));
		storage.setValue(loggedInUserPinLengthKey, StorageValue.of(pinLength));
	}

	/**
	 * The count comes from AppBundleNum and the ids from entries AppBundleId0 onward in the Kiosk
	 * section; values are trimmed and blank ones dropped, so a count of 2 with one blank id yields
	 * one id.
	 */
	public List<String> getAppBundleIds() {
		List<String> appBundleIds = new ArrayList<>();
		final SettingsSection section = storage.getSection(kioskSection);
		final int appBundleNum = storage.getValue(appBundleNumKey).getInt().or(0);
		for (int i = 0; i < appBundleNum; i++) {
			final String strCandidate = section.getEntry("AppBundleId" + i).getString().or("").trim();
			if (!strCandidate.isEmpty()) appBundleIds.add(strCandidate);
		}

		return appBundleIds;
	}

	/**
	 * AuthEnabled gates the login, logout, NFC and post-auth checks above; with it false, all of
	 * them return false.
	 */
	public boolean isKioskAuthEnabled() {
		return storage.getValue(authEnabledKey).getBoolean().or(false);
	}

	public void setAllowEmergencyCallsOnly(final boolean isAllowEmergencyCallsOnly) {
		storage.setValue(allowEmergencyCallsKey, StorageValue.of(isAllowEmergencyCallsOnly));
	}

	/**
	 * Reads AppsDataOnLogout, treating missing as 0, and maps it through
	 * DataRetentionMode.fromValue.
	 */
	public DataRetentionMode getCellularConfig() {
		return DataRetentionMode.Companion.fromValue(storage.getValue(appsDataOnLogoutKey).getInt().or(0));
	}

	public boolean isAuthEnabledInPreviousConfig() {
		return storage.getValue(authEnabledPreviousConfigKey).getBoolean().or(false);
	}

	public void clearConfigurationIncomplete() {
		storage.remove(configurationIncompleteKey);
	}

	public String getAuthConfigFileName() {
		return storage.getValue(authConfigFileNameKey).getString().or("");
	}

	public boolean isBatteryEnabled() {
		return storage.getValue(batteryEnabledKey).getBoolean().or(false);
	}

	/**
	 * Paired with clearConfigurationIncomplete, which removes the entry rather than storing false.
	 */
	public void markConfigurationIncomplete() {
		storage.setValue(configurationIncompleteKey, StorageValue.of(true));
	}

	public String getConditionalPriority() {
		return storage.getValue(conditionalPriorityKey).getString().or("");
	}

	public boolean isCellularEnabled() {
		return storage.getValue(cellularEnabledKey).getBoolean().or(false);
	}

	/**
	 * Stores the profile's type, which getCurrentProfileId later returns as the current profile
	 * id.
	 */
	public void setCurrentProfile(final lockdown.KioskProfile profile) {
		storage.setValue(currentProfileKey, StorageValue.of(profile.getProfileType()));
	}
}
