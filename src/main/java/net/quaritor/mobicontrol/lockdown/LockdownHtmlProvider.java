/*
 * Holds the lockdown profiles read from LockdownSettingsStore and the HTML that LockdownHtmlSource
 * builds for each of them. getProfile maps the store's current profile id to a LockdownMode and
 * calls the matching synchronized getter. That getter calls loadProfiles when its cached field
 * disagrees with the store. loadProfiles rereads every profile, clears the HTML map and rebuilds
 * it through refreshHtml, so getHtml and getHtmlFor serve only HTML built at the last load or
 * refresh.
 */
package net.quaritor.mobicontrol.lockdown;

import app.customdata.CustomData;
import app.notification.NotificationUriMatcher;
import app.util2.DeviceOperationException;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import battery.BatteryLockdownConfig;

import cellular.CellularLockdownProfile;

import disconnect.DisconnectLockdownProfile;

import lockdown.HiddenMenuTemplate;
import lockdown.KioskProfile;
import lockdown.KioskProfileHolder;

import lockdown.menu.LockdownHtmlSource;
import lockdown.menu.MenuItem2;

import geofence.GeofenceLockdownProfile;

import app.messagebus.Subscriber;

import logging.HtmlDebugLogger;

import speed.SpeedLockdownProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generate the HTML source that is displayed on the Lockdown screen.
 * <p>
 * This is also the main state class holding the loaded lockdown profiles.
 * Calling {@link #loadProfiles()} reloads the profiles from storage and refreshes the HTML output.
 */
@Singleton
@Subscriber
public class LockdownHtmlProvider implements KioskProfileHolder {

    private static final Logger LOG = LoggerFactory.getLogger(LockdownHtmlProvider.class);
    private static final String BEGIN_MESSAGE = "begin";

    // Note: never access without getters, except for during initial configuration!
    // This class controls configuration loading and the getter checks whether there
    // is a fresh configuration in storage.
    private net.quaritor.mobicontrol.lockdown.KioskProfile kioskProfile;
    /**
     * The optional profiles below are null when disabled in storage or when their read failed;
     * their getters compare that null state with the store's enabled flag.
     */
    private HiddenMenuTemplate kioskPostAuthProfile;
    private SpeedLockdownProfile speedProfile;
    private CellularLockdownProfile cellularProfile;
    private BatteryLockdownConfig batteryProfile;
    private DisconnectLockdownProfile disconnectProfile;
    private GeofenceLockdownProfile geofenceProfile;

    /**
     * Keyed by getProfileType(), so two profiles reporting the same type share one entry, and the
     * later one in refreshHtml's order wins.
     */
    private final Map<Integer, String> htmlByProfileId = new HashMap<>();

    private final LockdownSettingsStore storage;
    private final LockdownHtmlSource settings;

    private final HtmlDebugLogger auditLog;

    @Inject
    public LockdownHtmlProvider(LockdownSettingsStore storage, LockdownHtmlSource settings, HtmlDebugLogger htmlDebugLogger) {
        this.storage = storage;
        this.settings = settings;
        auditLog = htmlDebugLogger;
    }

    @Override
    public KioskProfile getProfile() {
        LOG.debug(BEGIN_MESSAGE);
        // Ids with no matching mode resolve to KIOSK: id 5 gives BATTERY and getBatteryProfile,
        // while an unknown id such as 99 reaches the default branch and returns the kiosk profile.
        final LockdownMode profile = LockdownMode.Companion.findByProfileId(storage.getCurrentProfileId());
        LOG.debug("getting profile {}", profile);
        switch (profile) {
            case BATTERY:
                return getBatteryProfile();
            case CELLULAR:
                return getCellularProfile();
            case DISCONNECT:
                return getDisconnectProfile();
            case KIOSK_POST_AUTH:
                return getKioskPostAuthProfile();
            case SPEED:
                return getSpeedProfile();
            case GEOFENCE:
                return getGeofenceProfile();
            default:
                return getKioskProfile();
        }
    }

    @Override
    public void setProfile(KioskProfile profile) {
        storage.setCurrentProfile(profile);
    }

    /*
     * Build the HTML code for every loaded profile.
     */
    protected synchronized void refreshHtml(boolean includedHiddenMenu) {
        // Fixed order: kiosk, post-auth, speed, cellular, battery, disconnect, geofence. Null
        // profiles are skipped, but their old map entries stay; only loadProfiles clears the map
        // first.
        for (final KioskProfile profile : new KioskProfile[] {kioskProfile, kioskPostAuthProfile, speedProfile, cellularProfile, batteryProfile, disconnectProfile, geofenceProfile}) {
            if (profile != null) {
                final String html = settings.buildHtml(profile, includedHiddenMenu);
                LOG.debug("put in {}", profile.getProfileType());
                htmlByProfileId.put(profile.getProfileType(), html);
            }
        }
    }

    /**
     * Provide the HTML code for the current lockdown profile.
     */
    public synchronized String getHtml() {
        final KioskProfile profile = getProfile();
        // A null profile yields a fixed placeholder page instead of a map lookup.
        return profile != null
                ? getHtmlFor(profile)
                : "<html><center><p>LockDown screen is not configured</p></html></center>";
    }

    /**
     * @return the HTML source associated with the specified profile
     */
    public synchronized String getHtmlFor(KioskProfile profile) {
        LOG.debug("getProfile {}", profile.getProfileType());
        String result = htmlByProfileId.get(profile.getProfileType());
        // A miss means no HTML was built for this type since the map was last cleared, for example
        // because the profile was null at the last load; the same placeholder as getHtml is
        // served, and both outcomes go through the audit log.
        if (result == null) {
            LOG.error("Error in downloading the kioskMenuPages for profile [{}]", profile.getProfileType());
            result = "<html><center><p>LockDown screen is not configured</p></html></center>";
        }
        auditLog.log("serving the following HTML to a client", result);
        return result;
    }

    /**
     * @return the file URL of the current profile, or an empty string if there is no profile
     * @see KioskProfile#getFileUrl()
     */
    public synchronized String getProfileName() {
        final KioskProfile kioskProfile = getProfile();
        return kioskProfile != null
                ? kioskProfile.getFileUrl()
                : "";
    }

    public synchronized BatteryLockdownConfig getBatteryProfile() {
        LOG.debug(BEGIN_MESSAGE);
        // Reloads whenever the cached state and the store's enabled flag differ, either enabled
        // but null or disabled but still cached. If the read keeps failing, the field stays null
        // while the flag is true, so each call reloads again.
        if ((batteryProfile != null) != storage.isBatteryEnabled()) {
            loadProfiles();
        }
        return batteryProfile;
    }

    public synchronized CellularLockdownProfile getCellularProfile() {
        LOG.debug(BEGIN_MESSAGE);
        if ((cellularProfile != null) != storage.isCellularEnabled()) {
            loadProfiles();
        }
        return cellularProfile;
    }

    public synchronized DisconnectLockdownProfile getDisconnectProfile() {
        LOG.debug(BEGIN_MESSAGE);
        if ((disconnectProfile != null) != storage.isDisconnectEnabled()) {
            loadProfiles();
        }
        return disconnectProfile;
    }

    public synchronized net.quaritor.mobicontrol.lockdown.KioskProfile getKioskProfile() {
        LOG.debug(BEGIN_MESSAGE);
        if (kioskProfile == null) {
            loadProfiles();
        }
        return kioskProfile;
    }

    public synchronized GeofenceLockdownProfile getGeofenceProfile() {
        LOG.debug(BEGIN_MESSAGE);
        if ((geofenceProfile != null) != storage.isGeofenceEnabled()) {
            loadProfiles();
        }
        return geofenceProfile;
    }

    public synchronized HiddenMenuTemplate getKioskPostAuthProfile() {
        LOG.debug(BEGIN_MESSAGE);
        // Kiosk and post-auth reload only while null, with no enabled-flag check, so a post-auth
        // profile disabled in storage triggers a full reload on every call.
        if (kioskPostAuthProfile == null) {
            loadProfiles();
        }
        return kioskPostAuthProfile;
    }

    public synchronized SpeedLockdownProfile getSpeedProfile() {
        LOG.debug(BEGIN_MESSAGE);
        if ((speedProfile != null) != storage.isSpeedEnabled()) {
            loadProfiles();
        }
        return speedProfile;
    }

    public boolean hasBlacklistedApp(List<CustomData> kioskApps) {
        final List<String> blacklistedApps = settings.getCustomDataKeys();

        for (CustomData data : kioskApps) {
            // Lowercased with Locale.ENGLISH so the result does not depend on the device locale; a
            // match needs the key list to hold exactly that lowercase form. An empty list returns
            // false.
            final String key = data.getName().toLowerCase(Locale.ENGLISH);
            if (blacklistedApps.contains(key)) {
                return true;
            }
        }
        return false;
    }

    public boolean isOptionOneEnabled() {
        return settings.usesDeviceLocationTag();
    }

    public boolean isOptionTwoEnabled() {
        return settings.usesDeviceNameTag();
    }

    public boolean isOptionThreeEnabled() {
        return settings.usesNetworkTags();
    }

    public boolean hasBlockedPackage() {
        final KioskProfile profile = getProfile();
        if (profile == null) {
            return false;
        }
        // Returns true at the first menu item whose URI NotificationUriMatcher recognises as a
        // view-notifications URI; no such item gives false.
        for (final MenuItem2 menuItem : profile.getMenuItems()) {
            if (NotificationUriMatcher.isViewNotificationsUri(menuItem.getUriString())) {
                return true;
            }
        }
        return false;
    }

    public boolean isKeyguardDisabled() {
        return settings.usesPhoneTags();
    }

    /**
     * Reload all enabled profiles from storage and regenerate the HTML
     * that {@link #getHtml()} serves for them.
     */
    synchronized void loadProfiles() {
        LOG.debug(BEGIN_MESSAGE);

        // Returns before touching any field, so the previously loaded profiles and their HTML stay
        // in use.
        if (!storage.hasMultipleKioskEntries()) {
            LOG.error("tried to load lockdown profile, but no kiosk section was found in storage");
            return;
        }

        kioskProfile = storage.readKioskConfig();

        // Each optional profile is reset to null before its enabled check, so a disabled profile,
        // or one whose read throws DeviceOperationException, ends up null instead of keeping its
        // old value.
        kioskPostAuthProfile = null;
        if (storage.isPostAuthEnabled()) {
            kioskPostAuthProfile = storage.readLockdownTemplate();
        }

        speedProfile = null;
        if (storage.isSpeedEnabled()) {
            try {
                speedProfile = storage.readSpeedLockdown();
            } catch (DeviceOperationException e) {
                LOG.error("Could not load Speed lockdown profile", e);
            }
        }

        cellularProfile = null;
        if (storage.isCellularEnabled()) {
            cellularProfile = storage.readCellularLockdown();
        }

        batteryProfile = null;
        if (storage.isBatteryEnabled()) {
            try {
                batteryProfile = storage.readBatteryLockdown();
            } catch (DeviceOperationException e) {
                LOG.error("Could not load battery lockdown profile", e);
            }
        }

        disconnectProfile = null;
        if (storage.isDisconnectEnabled()) {
            try {
                disconnectProfile = storage.readDisconnectLockdown();
            } catch (DeviceOperationException e) {
                LOG.error("Could not load disconnect lockdown profile", e);
            }
        }

        geofenceProfile = null;

        if (storage.isGeofenceEnabled()) {
            try {
                geofenceProfile = storage.readGeofenceLockdown();
            } catch (DeviceOperationException e) {
                LOG.error("Could not load geofence lockdown profile", e);
            }
        }

        // Clearing first drops HTML for profiles that are now null; refreshHtml then rebuilds the
        // rest with the hidden menu included.
        htmlByProfileId.clear();
        refreshHtml(true);
        LOG.debug("finished");
    }

    void refresh() {
        // Rebuilds HTML for the profiles already held, without rereading storage or removing stale
        // entries.
        refreshHtml(true);
    }

    public void clearKioskPostAuthProfile() {
        // Not synchronized. The next getKioskPostAuthProfile call finds null and reloads all
        // profiles; until then the old post-auth HTML stays in the map.
        kioskPostAuthProfile = null;
    }
}
