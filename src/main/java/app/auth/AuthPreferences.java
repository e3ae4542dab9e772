/*
 * Reads and writes the authentication settings (auth type, SSO URL and LDAP fallback flag) in the
 * injected SettingsStorage under the "Auth" section. It can also copy the auth type to and from a
 * BackupStorage under the key's name. Each getter supplies a default when the value is absent or
 * of the wrong kind, so callers never receive an empty result.
 */
package app.auth;

import com.google.inject.Inject;

import app.backup.BackupStorage;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> Authentication related preferences (auth type, SSO URL and LDAP fallback)
 */
public class AuthPreferences {
    private static final Logger log = LoggerFactory.getLogger(AuthPreferences.class);

    private final SettingsStorage store;
    public static final SettingsKey authTypeKey = SettingsKey.of("Auth", "AuthType");
    public static final SettingsKey ssoUrlKey = SettingsKey.of("Auth", "SSO_URL");
    public static final SettingsKey ldapFallbackKey = SettingsKey.of("Auth", "LDAP_FALLBACK");

    @Inject
    public AuthPreferences(SettingsStorage store) {
        this.store = store;
    }

    /**
     * Backs up the effective value from getAuthType, so an unset type is saved as "3" rather than
     * left out.
     */
    public void writeAuthType(BackupStorage backupStorage) {
        backupStorage.put(authTypeKey.getName(), String.valueOf(getAuthType()));
    }

    public void resetAuthType() {
        log.debug("Call");
        store.deleteValue(authTypeKey);
    }

    /**
     * Falls back to 3 when no value is stored or the stored value cannot be read as an integer.
     */
    public Integer getAuthType() {
        return store.getValue(authTypeKey)
                .asInteger()
                .or(3);
    }

    /**
     * An empty string means no SSO URL is set.
     */
    public String getSsoUrl() {
        return store.getValue(ssoUrlKey)
                .asString()
                .or("");
    }

    public boolean isLdapFallbackEnabled() {
        return store.getValue(ldapFallbackKey).asBoolean().or(Boolean.FALSE).booleanValue();
    }

    /**
     * Stores the backed-up text as a string value, not as a parsed integer; getAuthType later
     * reads it back through asInteger.
     */
    public void readAuthType(BackupStorage backupStorage) {
        store.setValue(authTypeKey, StorageValue.of(backupStorage.getString(authTypeKey.getName())));
    }

    public void setAuthType(int authType) {
        log.debug("Setting Auth type {}", authType);
        store.setValue(authTypeKey, StorageValue.of(authType));
    }

    public void setLdapFallbackEnabled(boolean enabled) {
        store.setValue(ldapFallbackKey, StorageValue.of(enabled));
    }

    public void setSsoUrl(String ssoUrl) {
        store.setValue(ssoUrlKey, StorageValue.of(ssoUrl));
    }
}
