/*
 * Typed accessors over the settings store for admin-mode authentication state: a static and a
 * dynamic admin password with their hashing salt and algorithm, the admin-mode flag,
 * failed-attempt counters, a lockout timestamp and the attempt-limit policy. Each getter reads one
 * key and returns a fixed default when the store yields no value; each setter writes one key
 * directly with no validation. Keys are spread over the Auth, Admin and AuthPersist sections, and
 * wipe clears only part of them.
 */
package net.quaritor.mobicontrol.admin;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public final class AdminModeStorage {

    /**
     * Sentinels returned by the password, salt and algorithm getters when their key holds no
     * value; callers compare against these constants to detect an unset entry.
     */
    public static final String NO_HASHING_SALT_SET = "";
    public static final String NO_HASHING_ALGORITHM_SET = "";
    public static final String NO_ADMIN_PASSWORD_SET = "";

    /**
     * Must stay declared above the key fields: static initializers run in textual order and each
     * key calls getStorageKey on this instance, which would still be null if it came later.
     */
    public static final Companion Companion = new Companion();
    private static final String ADMIN_SECTION = "Admin";
    private static final String AUTH_PERSIST_SECTION = "AuthPersist";

    /**
     * Lockout length in minutes used when LOCKOUT_TIME_MINUTES is unset.
     */
    private static final long DEFAULT_LOCKOUT_TIME = 1;
    /**
     * Attempt limit used when MAX_ATTEMPTS is unset.
     */
    private static final int DEFAULT_MAX_FAILED_PASSWORD_ATTEMPTS = 5;



    /**
     * The per-session and total failure counts are separate keys, both in AuthPersist together
     * with LOCKED_UNTIL, so removing that section in wipe resets all three at once.
     */
    private static final SettingsKey ADMIN_PASSWORD_ATTEMPTS =
            Companion.getStorageKey(AUTH_PERSIST_SECTION, "ProfileSessionFailedPasswordAttempts");

    private static final SettingsKey PERSISTENT_ADMIN_PASSWORD_ATTEMPTS =
            Companion.getStorageKey(AUTH_PERSIST_SECTION, "TotalFailedPasswordAttempts");

    private static final SettingsKey LOCKED_UNTIL =
            Companion.getStorageKey(AUTH_PERSIST_SECTION, "LockedUntil");

    /**
     * The only key in the Admin section, so admin mode is tracked apart from the Auth credentials.
     */
    private static final SettingsKey AUTH_ADMIN_MODE_FLAG = Companion.getStorageKey(ADMIN_SECTION, "adminMode");

    private static final SettingsKey AUTH_DYNAMIC_ADMIN_PASSWORD_USED =
            Companion.getStorageKey("Auth", "dynamicadminpasswordused");

    /**
     * Public keys can be read or written by other code directly through SettingsStorage, bypassing
     * these accessors and their defaults.
     */
    public static final SettingsKey AUTH_DYNAMIC_ADMIN_PASSWORD =
            Companion.getStorageKey("Auth", "dynamicadminpassword");

    public static final SettingsKey AUTH_ADMIN_PASSWORD =
            Companion.getStorageKey("Auth", "adminpassword");

    public static final SettingsKey MAX_ATTEMPTS =
            Companion.getStorageKey("Auth", "MaxAdminPasswordAttempts");

    public static final SettingsKey LOCKOUT_TIME_MINUTES =
            Companion.getStorageKey("Auth", "AdminLockoutTime");

    public static final SettingsKey ADMIN_PASSWORD_RESTRICTION =
            Companion.getStorageKey("Auth", "AdminPasswordRestriction");

    public static final SettingsKey AUTH_ADMIN_PASSWORD_HASHING_SALT =
            Companion.getStorageKey("Auth", "AdminPasswordHashingSalt");

    public static final SettingsKey AUTH_ADMIN_PASSWORD_HASHING_ALGORITHM =
            Companion.getStorageKey("Auth", "AdminPasswordHashingAlgorithm");

    public static final SettingsKey AUTH_DYNAMIC_ADMIN_PASSWORD_HASHING_SALT =
            Companion.getStorageKey("Auth", "DynamicAdminPasswordHashingSalt");

    public static final SettingsKey AUTH_DYNAMIC_ADMIN_PASSWORD_HASHING_ALGORITHM =
        Companion.getStorageKey("Auth", "DynamicAdminPasswordHashingAlgorithm");


    private SettingsStorage settingsStorage;

    @Inject
    public AdminModeStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Clears the static password, the admin-mode flag, all AuthPersist counters and the lockout
     * timestamp, and the attempt policy. The dynamic password, its used flag and every hashing
     * salt and algorithm key stay stored. Afterwards the policy getters fall back to their
     * defaults: 5 attempts and 1 minute lockout.
     */
    public final void wipe() {
        settingsStorage.remove(AUTH_ADMIN_PASSWORD);
        settingsStorage.remove(AUTH_ADMIN_MODE_FLAG);
        settingsStorage.removeSection(AUTH_PERSIST_SECTION);
        settingsStorage.remove(LOCKOUT_TIME_MINUTES);
        settingsStorage.remove(MAX_ATTEMPTS);
        settingsStorage.remove(ADMIN_PASSWORD_RESTRICTION);
    }

    /**
     * Returns 0 when unset, as does the persistent counter.
     */
    public final int getAdminFailedPasswordAttempts() {
        return settingsStorage.get(ADMIN_PASSWORD_ATTEMPTS).asInteger().or(0);
    }

    public final String getAdminPassword() {
        return settingsStorage.get(AUTH_ADMIN_PASSWORD).asString().or(NO_ADMIN_PASSWORD_SET);
    }

    public final String getAdminPasswordHashingAlgorithm() {
        return settingsStorage.get(AUTH_ADMIN_PASSWORD_HASHING_ALGORITHM).asString().or(NO_HASHING_ALGORITHM_SET);
    }

    public final String getAdminPasswordHashingSalt() {
        return settingsStorage.get(AUTH_ADMIN_PASSWORD_HASHING_SALT).asString().or(NO_HASHING_SALT_SET);
    }

    public final String getDynamicAdminPassword() {
        return settingsStorage.get(AUTH_DYNAMIC_ADMIN_PASSWORD).asString().or(NO_ADMIN_PASSWORD_SET);
    }

    public final String getDynamicAdminPasswordHashingAlgorithm() {
        return settingsStorage.get(AUTH_DYNAMIC_ADMIN_PASSWORD_HASHING_ALGORITHM).asString().or(NO_HASHING_ALGORITHM_SET);
    }

    public final String getDynamicAdminPasswordHashingSalt() {
        return settingsStorage.get(AUTH_DYNAMIC_ADMIN_PASSWORD_HASHING_SALT).asString().or(NO_HASHING_SALT_SET);
    }

    public final boolean getDynamicAdminPasswordUsed() {
        return settingsStorage.get(AUTH_DYNAMIC_ADMIN_PASSWORD_USED).asBoolean().or(false);
    }

    /**
     * Returns 0 when no lockout timestamp has been stored.
     */
    public final long getLockedUntil() {
        return settingsStorage.get(LOCKED_UNTIL).asLong().or(0L);
    }

    public final long getLockoutTimeMinutes() {
        return settingsStorage.get(LOCKOUT_TIME_MINUTES).asLong().or(DEFAULT_LOCKOUT_TIME);
    }

    public final int getMaxFailedAdminPasswordAttempts() {
        return settingsStorage.get(MAX_ATTEMPTS).asInteger().or(DEFAULT_MAX_FAILED_PASSWORD_ATTEMPTS);
    }

    public final int getPersistentFailedPasswordAttempts() {
        return settingsStorage.get(PERSISTENT_ADMIN_PASSWORD_ATTEMPTS).asInteger().or(0);
    }

    /**
     * The restriction counts as on only when the stored integer is exactly 1; unset gives 0, so
     * off, and any other value such as 2 is also off.
     */
    public final boolean isFailedPasswordAttemptRestrictionEnabled() {
        Integer it = settingsStorage.get(ADMIN_PASSWORD_RESTRICTION).asInteger().or(0);
        return it != null && it == 1;
    }

    public final boolean isInAdminMode() {
        return settingsStorage.get(AUTH_ADMIN_MODE_FLAG).asBoolean().or(false);
    }

    /**
     * Counters are stored as given, with no range check, so negative or reset values are kept
     * exactly.
     */
    public final void setAdminFailedPasswordAttempts(int value) {
        settingsStorage.put(ADMIN_PASSWORD_ATTEMPTS, StorageValue.of(value));
    }

    public final void setAdminPassword(String value) {
        settingsStorage.put(AUTH_ADMIN_PASSWORD, StorageValue.of(value));
    }

    public final void setAdminPasswordHashingAlgorithm(String value) {
        settingsStorage.put(AUTH_ADMIN_PASSWORD_HASHING_ALGORITHM, StorageValue.of(value));
    }

    public final void setAdminPasswordHashingSalt(String value) {
        settingsStorage.put(AUTH_ADMIN_PASSWORD_HASHING_SALT, StorageValue.of(value));
    }

    public final void setDynamicAdminPassword(String value) {
        settingsStorage.put(AUTH_DYNAMIC_ADMIN_PASSWORD, StorageValue.of(value));
    }

    public final void setDynamicAdminPasswordHashingAlgorithm(String value) {
        settingsStorage.put(AUTH_DYNAMIC_ADMIN_PASSWORD_HASHING_ALGORITHM, StorageValue.of(value));
    }

    public final void setDynamicAdminPasswordHashingSalt(String value) {
        settingsStorage.put(AUTH_DYNAMIC_ADMIN_PASSWORD_HASHING_SALT, StorageValue.of(value));
    }

    public final void setDynamicAdminPasswordUsed(boolean value) {
        settingsStorage.put(AUTH_DYNAMIC_ADMIN_PASSWORD_USED, StorageValue.of(value));
    }

    /**
     * Written to the same settings store as the other keys; wipe removes it, after which
     * isInAdminMode returns false.
     */
    public final void setInAdminMode(boolean value) {
        settingsStorage.put(AUTH_ADMIN_MODE_FLAG, StorageValue.of(value));
    }

    public final void setLockedUntil(long value) {
        settingsStorage.put(LOCKED_UNTIL, StorageValue.of(value));
    }

    public final void setPersistentFailedPasswordAttempts(int value) {
        settingsStorage.put(PERSISTENT_ADMIN_PASSWORD_ATTEMPTS, StorageValue.of(value));
    }

    /**
     * Holds the key factory used while the static key fields initialize.
     */
    public static final class Companion {
        /**
         * Private, yet callable from AdminModeStorage because the enclosing class can reach
         * private members of its nested classes.
         */
        private final SettingsKey getStorageKey(String section, String key) {
            return SettingsKey.forSectionAndKey(section, key);
        }

        private Companion() {
        }
    }
}
