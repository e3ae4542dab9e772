package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AdminModeStorage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's Auth section as the password policy storages read it (the policy that the password
 * policy processor applies), over the started program's settings storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordPolicyStorageTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void put(SettingsStorage settings, String key, String value) {
        settings.setValue(SettingsKey.of("Auth", key), StorageValue.of(value));
    }

    @Test
    public void theAuthSectionIsReadAsThePolicy() {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        PasswordQualityManager qualities = agent.get(PasswordQualityManager.class);
        GenericPasswordPolicyStorage storage = new GenericPasswordPolicyStorage(settings, qualities);

        assertFalse(storage.isPolicyAvailable());

        put(settings, "PWQ", "2");
        put(settings, "PWML", "6");
        put(settings, "MFPWFW", "5");
        put(settings, "ITO", "1.5");
        assertTrue(storage.isPolicyAvailable());
        PasswordPolicy policy = storage.read();
        assertEquals(qualities.fromSettings(2), policy.getPasswordQuality());
        assertEquals(6, policy.getPasswordMinimumLength());
        assertEquals(5, policy.getMaximumFailedPasswordsForWipe());
        assertEquals(90_000L, policy.getMaximumTimeToLock());

        // A policy received cleared (no length, no wipe, no lock) keeps no quality.
        put(settings, "PWML", "0");
        put(settings, "MFPWFW", "-1");
        put(settings, "ITO", "0");
        assertEquals(qualities.fromSystemQuality(-1), storage.read().getPasswordQuality());

        // A complexity setting (6) is not supported by the plain storage: the default policy.
        put(settings, "PWQ", "6");
        put(settings, "PWML", "8");
        PasswordPolicy unsupported = storage.read();
        assertEquals(qualities.fromSystemQuality(-1), unsupported.getPasswordQuality());
        assertEquals(0, unsupported.getPasswordMinimumLength());

        // Cleanup drops the policy but keeps the admin password and the revert timeout.
        settings.setValue(AdminModeStorage.AUTH_ADMIN_PASSWORD, StorageValue.of("hash"));
        put(settings, "RevertTimeout", "10");
        storage.cleanup();
        assertFalse(storage.isPolicyAvailable());
        assertEquals("hash", settings.getValue(AdminModeStorage.AUTH_ADMIN_PASSWORD).asString().or(""));
        assertEquals(Integer.valueOf(10), storage.getRevertTimeOut().get());
    }

    @Test
    public void theWorkProfilePolicyHasItsOwnKeysAndFlags() {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        PasswordQualityManager qualities = agent.get(PasswordQualityManager.class);
        BitSet flags = new BitSet();
        AfwPasswordPolicyStorage storage = new AfwPasswordPolicyStorage(settings, qualities, flags);

        assertFalse(storage.isProfilePolicyAvailable());
        put(settings, "WPWQ", "2");
        put(settings, "WPWML", "4");
        put(settings, "WMFPWFW", "10");
        put(settings, "WCacAuth", "2");
        assertTrue(storage.isProfilePolicyAvailable());
        assertFalse(storage.isPolicyAvailable());

        MdmPasswordPolicy profile = (MdmPasswordPolicy) storage.readProfilePolicy();
        assertEquals(qualities.fromSettings(2), profile.getPasswordQuality());
        assertEquals(4, profile.getPasswordMinimumLength());
        assertEquals(10, profile.getMaximumFailedPasswordsForWipe());
        // Only a stored 1 turns CAC authentication on.
        assertFalse(profile.isCacAuthenticationEnabled());

        // A minimum of lower case letters needs the complex quality.
        put(settings, "WMinLowerChars", "1");
        assertEquals(DefaultPasswordQuality.COMPLEX, storage.readProfilePolicy().getPasswordQuality());

        // With the strong authentication flag, the timeout of the profile key is applied.
        put(settings, "WPMaxHoursAuthTimeout", "24");
        assertEquals(0L, ((MdmPasswordPolicy) storage.readProfilePolicy()).getRequireStrongAuthTimeout());
        flags.set(AfwPasswordPolicyStorage.REQUIRE_STRONG_AUTH_TIMEOUT);
        assertEquals(24L, ((MdmPasswordPolicy) storage.readProfilePolicy()).getRequireStrongAuthTimeout());
    }
}
