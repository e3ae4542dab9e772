/*
 * Each overridden setter first stores its value locally and then, while AfwPreferences reports
 * enabled, passes the key's name, group and string value to CopeService. Because readFrom and
 * loadFromKeyValueStore call these setters, restored and imported values are mirrored too. Writes
 * made directly on the store, such as setServerParams and the imported skip flag, are not
 * mirrored.
 */
package app.accounts;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.codec.UriPartsFactory;
import app.prefs.AfwPreferences;
import afw.cope.CopeService;

public class SyncingConnectionSettings extends ConnectionSettingsImpl {
    private static final Logger LOG = LoggerFactory.getLogger(SyncingConnectionSettings.class);

    private final CopeService remoteStorage;
    private final AfwPreferences policy;

    @Inject
    public SyncingConnectionSettings(SettingsStorage settingsStorage,
                                     InternalModeSettings internalMode,
                                     UriPartsFactory uriPartsFactory,
                                     CopeService remoteStorage,
                                     AfwPreferences policy,
                                     ServerUpgradeHelper serverUpgrade) {
        super(settingsStorage, internalMode, uriPartsFactory, serverUpgrade);

        this.remoteStorage = remoteStorage;
        this.policy = policy;
    }

    private void writeToRemote(SettingsKey settingsKey, String siteName) {
        // Mirrors the setting to the remote storage only while the policy is enabled
        if (policy.isEnabled()) {
            remoteStorage.isSettingValid(settingsKey.getName(), settingsKey.getGroup(), siteName);
        }
    }

    @Override
    public void setDeviceClass(String deviceClass) {
        super.setDeviceClass(deviceClass);
        writeToRemote(ConnectionSettingsImpl.DEVICE_CLASS_KEY, deviceClass);
    }

    @Override
    public void setAccountRequestTokenUrl(String accountRequestTokenUrl) {
        super.setAccountRequestTokenUrl(accountRequestTokenUrl);
        // A null URL is removed locally, but nothing is sent to remote storage.
        if (accountRequestTokenUrl == null) {
            LOG.debug("empty token");
            return;
        }
        writeToRemote(ConnectionSettingsImpl.ACCOUNT_REQUEST_TOKEN_URL_KEY, accountRequestTokenUrl);
    }

    @Override
    public void setDeviceId(String deviceId) {
        super.setDeviceId(deviceId);
        LOG.info("Outside agent setting deviceId for inside agent");
        writeToRemote(ConnectionSettingsImpl.DEVICE_ID_KEY, deviceId);
    }

    @Override
    public void setSiteName(String siteName) {
        super.setSiteName(siteName);
        writeToRemote(ConnectionSettingsImpl.SITE_NAME_KEY, siteName);
    }

    @Override
    public void setAccountType(AndroidWorkAccountType androidWorkAccountType) {
        super.setAccountType(androidWorkAccountType);
        // Sent as the decimal code, so MANAGED_GOOGLE_PLAY_ACCOUNT becomes "1".
        writeToRemote(ConnectionSettingsImpl.ACCOUNT_TYPE_KEY, String.valueOf(androidWorkAccountType.toInt()));
    }

    @Override
    public void setEnrolledUserEmail(String enrolledUserEmail) {
        super.setEnrolledUserEmail(enrolledUserEmail);
        // A null email is removed locally and sent remotely as an empty string, so remote storage
        // still receives a value.
        if (enrolledUserEmail == null)
            writeToRemote(ConnectionSettingsImpl.ENROLLED_USER_EMAIL_KEY, "");
        else
            writeToRemote(ConnectionSettingsImpl.ENROLLED_USER_EMAIL_KEY, enrolledUserEmail);
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        writeToRemote(ConnectionSettingsImpl.DEVICE_NAME_KEY, deviceName);
    }
}
