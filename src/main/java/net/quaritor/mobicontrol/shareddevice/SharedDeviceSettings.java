/*
 * Reads and writes shared-device configuration in SettingsStorage through fixed keys in three
 * places: the SharedDevice group, the SharedDeviceInternal group and a User subsection under
 * SharedDevice. Most getters turn a missing value into a default: 0, an empty string, false, or a
 * PIN length of 4. The URL, security token and single sign-on URL come back as Optional, so
 * callers see when they are absent. The stored SSO app type drives the mode checks: 1 is
 * single-user, anything above 1 is multi-user, and the unset default 0 is neither.
 */
package net.quaritor.mobicontrol.shareddevice;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.zenvovo.UserDataModel;

public class SharedDeviceSettings {

    public static final String GROUP_NAME = "SharedDevice";
    /**
     * These mode values are compared with the stored SSO app type by isSingleUser and isMultiUser.
     */
    public static final int NO_USER_MODE = 0;
    public static final int SINGLE_USER_MODE = 1;
    public static final int MULTI_USER_MODE = 2;
    public static final int EXTENDED_MULTI_USER_MODE = 3;

    public static final String INTERNAL_GROUP_NAME = "SharedDeviceInternal";
    public static final String USER_GROUP_NAME = "User";
    /**
     * Fallback for getSessionPinLength when no length has been stored.
     */
    public static final int DEFAULT_SESSION_PIN_LENGTH = 4;

    private static final SettingsKey URL_KEY = SettingsKey.of(GROUP_NAME, "Url");
    private static final SettingsKey SECURITY_TOKEN_KEY = SettingsKey.of(GROUP_NAME, "SecurityToken");
    private static final SettingsKey SINGLE_SIGN_ON_URL_KEY = SettingsKey.of(GROUP_NAME, "SingleSignOnUrl");
    private static final SettingsKey USER_LOGGED_IN_KEY = SettingsKey.of(GROUP_NAME, "UserLoggedIn");
    private static final SettingsKey SSO_AUTH_APP_TYPE_KEY = SettingsKey.of(GROUP_NAME, "SsoAuthAppType");
    private static final SettingsKey INACTIVITY_LOGOUT_KEY = SettingsKey.of(GROUP_NAME, "InactivityLogout");
    private static final SettingsKey ERROR_KEY = SettingsKey.of(GROUP_NAME, "Error");
    private static final SettingsKey AUTO_LOGOUT_KEY = SettingsKey.of(GROUP_NAME, "AutoLogout");
    private static final SettingsKey LOGOUT_REASON_KEY = SettingsKey.of(GROUP_NAME, "LogoutReason");
    private static final SettingsKey ACCOUNTS_RECORD_KEY = SettingsKey.of(GROUP_NAME, "AccountsRecord");

    /**
     * Lives in the internal group rather than SharedDevice; no method here writes or deletes it,
     * only isSignedIntoAzure reads it.
     */
    private static final SettingsKey SIGNED_INTO_AZURE_KEY = SettingsKey.of(INTERNAL_GROUP_NAME, "SignedIntoAzure");

    /**
     * Path of the User subsection under SharedDevice. It serves as the group of the account-name
     * key and as the section that clearUser and removeUser delete.
     */
    public static final String USER_GROUP_PATH = SettingsKey.of(GROUP_NAME).withSuffix(USER_GROUP_NAME).format();
    /**
     * Same key name as USER_NAME_KEY but in the User subsection. setUserAccount and getUserAccount
     * use this one while getUserName reads the other, so a stored account name does not show up
     * through getUserName.
     */
    private static final SettingsKey USER_ACCOUNT_NAME_KEY = SettingsKey.of(USER_GROUP_PATH, "UserName");
    private static final SettingsKey LOGO_PATH_KEY = SettingsKey.of(GROUP_NAME, "LogoPath");

    private static final SettingsKey USER_NAME_KEY = SettingsKey.of(GROUP_NAME, "UserName");
    private static final SettingsKey SESSION_PIN_LENGTH_KEY = SettingsKey.of(GROUP_NAME, "DefaultSessionPinLength");
    private static final SettingsKey POWER_CONNECTED_LOGOUT_KEY = SettingsKey.of(GROUP_NAME, "PowerConnectedLogout");
    private static final SettingsKey DOMAIN_WHITELIST_KEY = SettingsKey.of(GROUP_NAME, "DomainWhitelist");

    private final SettingsStorage settings;

    @Inject
    SharedDeviceSettings(SettingsStorage settings) {
        this.settings = settings;
    }

    /**
     * A missing key and a cleared record both read as an empty string.
     */
    public String getAccountsRecord() {
        return settings.getValue(ACCOUNTS_RECORD_KEY).getString().or("");
    }

    public void setAccountsRecord(String accountsRecord) {
        settings.setValue(ACCOUNTS_RECORD_KEY, StorageValue.of(accountsRecord));
    }

    /**
     * Returns 0 when unset, which isSingleUser and isMultiUser both treat as neither mode.
     */
    public Integer getSsoAuthAppType() {
        return settings.getValue(SSO_AUTH_APP_TYPE_KEY).getInteger().or(0);
    }

    public String getError() {
        return settings.getValue(ERROR_KEY).getString().or("");
    }

    public int getAutoLogout() {
        return settings.getValue(AUTO_LOGOUT_KEY).getInteger().or(0);
    }

    int getInactivityLogout() {
        return settings.getValue(INACTIVITY_LOGOUT_KEY).getInteger().or(0);
    }

    /**
     * Stores only the name taken from the model's builder; no other field of the model is kept.
     */
    public void setUserAccount(UserDataModel userData) {
        settings.setValue(USER_ACCOUNT_NAME_KEY, StorageValue.of(userData.getBuilder().getNameOrEmpty()));
    }

    /**
     * Rebuilds a model that carries just the stored name. The name is empty when the User
     * subsection has been removed.
     */
    public UserDataModel getUserAccount() {
        return new UserDataModel.Builder()
                .withUserName(settings.getValue(USER_ACCOUNT_NAME_KEY).getString().or(""))
                .build();
    }

    public String getLogoutReason() {
        return settings.getValue(LOGOUT_REASON_KEY).getString().or("");
    }

    public void setLogoutReason(String logoutReason) {
        settings.setValue(LOGOUT_REASON_KEY, StorageValue.of(logoutReason));
    }

    public Optional<String> getSecurityToken() {
        return settings.getValue(SECURITY_TOKEN_KEY).getString();
    }

    public int getSessionPinLength() {
        // An unset length yields DEFAULT_SESSION_PIN_LENGTH, which is 4.
        return settings.getValue(SESSION_PIN_LENGTH_KEY).getInteger().or(DEFAULT_SESSION_PIN_LENGTH);
    }

    public void setSessionPinLength(int sessionPinLength) {
        settings.setValue(SESSION_PIN_LENGTH_KEY, StorageValue.of(sessionPinLength));
    }

    public String getLogoPath() {
        return settings.getValue(LOGO_PATH_KEY).getString().or("");
    }

    public void setLogoPath(String logoPath) {
        settings.setValue(LOGO_PATH_KEY, StorageValue.of(logoPath));
    }

    Optional<String> getSingleSignOnUrl() {
        return settings.getValue(SINGLE_SIGN_ON_URL_KEY).getString();
    }

    public Optional<String> getUrl() {
        return settings.getValue(URL_KEY).getString();
    }

    int getUserLoggedIn() {
        return settings.getValue(USER_LOGGED_IN_KEY).getInteger().or(0);
    }

    public void setUserLoggedIn(int userLoggedIn) {
        settings.setValue(USER_LOGGED_IN_KEY, StorageValue.of(userLoggedIn));
    }

    public String getUserName() {
        return settings.getValue(USER_NAME_KEY).getString().or("");
    }

    public String getDomainWhitelist() {
        return settings.getValue(DOMAIN_WHITELIST_KEY).getString().or("");
    }

    public void setDomainWhitelist(String domainWhitelist) {
        settings.setValue(DOMAIN_WHITELIST_KEY, StorageValue.of(domainWhitelist));
    }

    /**
     * Deletes the SharedDevice group and the User subsection. Afterwards the getters that read
     * those places fall back to their defaults and the Optional getters return absent.
     */
    public void clearUser() {
        settings.deleteSection(GROUP_NAME);
        settings.deleteSection(USER_GROUP_PATH);
    }

    /**
     * Writes an empty string instead of deleting the key; getAccountsRecord returns "" either way.
     */
    public void clearAccountsRecord() {
        settings.setValue(ACCOUNTS_RECORD_KEY, StorageValue.of(""));
    }

    /**
     * Returns true when the SSO app type key holds a value, and false when it is unset.
     */
    public boolean hasNoSsoAuthAppType() {
        return !settings.getValue(SSO_AUTH_APP_TYPE_KEY).isNull();
    }

    public boolean isSignedIntoAzure() {
        return settings.getValue(SIGNED_INTO_AZURE_KEY).getBoolean().or(Boolean.FALSE);
    }

    /**
     * Deletes the key, so getError then returns its empty-string default.
     */
    public void removeError() {
        settings.deleteKey(ERROR_KEY);
    }

    public void clearLogoutReason() {
        settings.setValue(LOGOUT_REASON_KEY, StorageValue.of(""));
    }

    /**
     * Unlike clearUser, this drops only the stored account name and leaves the SharedDevice group
     * keys in place.
     */
    public void removeUser() {
        settings.deleteSection(USER_GROUP_PATH);
    }

    public void removeDomainWhitelist() {
        settings.deleteKey(DOMAIN_WHITELIST_KEY);
    }

    /**
     * Type 2 or 3 counts as multi-user and 1 does not. An unset type reads as 0 and is neither.
     */
    public boolean isMultiUser() {
        return getSsoAuthAppType() > SINGLE_USER_MODE;
    }

    public boolean isPowerConnectedLogout() {
        return settings.getValue(POWER_CONNECTED_LOGOUT_KEY).getBoolean().or(Boolean.FALSE);
    }

    /**
     * && binds tighter than ||, so this means either URL and token are both present, or the device
     * is in single-user mode. Type 1 with no URL is ready; type 2 with a URL but no token is not.
     */
    public boolean isReadyForLogin() {
        return getUrl().isPresent() && getSecurityToken().isPresent() || isSingleUser();
    }

    public boolean isSingleUser() {
        return getSsoAuthAppType() == SINGLE_USER_MODE;
    }
}
