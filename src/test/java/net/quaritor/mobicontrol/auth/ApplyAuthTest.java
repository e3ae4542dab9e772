package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Map;

import app.script.ScriptResult;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import commands.ArgumentHandler;
import commands.ParameterQualifier;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "apply auth" reaches the started program's password policy processor (GenericAuthModule on the
 * plain device): the server's Auth section is set on the device admin's password rules (on the payload
 * pipeline's thread), and
 * "apply auth wipe" puts the default (no) policy back.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyAuthTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void put(SettingsStorage settings, String key, String value) {
        settings.setValue(SettingsKey.of("Auth", key), StorageValue.of(value));
    }

    @Test
    public void applyAuthSetsThePasscodePolicy() throws Exception {
        Map<String, ArgumentHandler> handlers = agent.injector().getInstance(
                Key.get(new TypeLiteral<Map<String, ArgumentHandler>>() { }, ParameterQualifier.class));
        // The user turns the agent's device admin on; its activation re-applies the stored policy on the
        // agent's executor, and enableAdmin waits for it: it could otherwise land after the wipe below.
        ComponentName admin = agent.enableAdmin();
        DevicePolicyManager dpm = (DevicePolicyManager) agent.get(Context.class)
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        SettingsStorage settings = agent.get(SettingsStorage.class);
        put(settings, "PWQ", "1");
        put(settings, "PWML", "6");
        put(settings, "MFPWFW", "5");
        put(settings, "ITO", "2");

        ArgumentHandler handler = handlers.get("auth");
        assertEquals(ApplyAuthSettingsHandler.class, handler.getClass());
        assertEquals(ScriptResult.OK, handler.apply(new String[0]));
        agent.awaitPipeline();
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, dpm.getPasswordQuality(admin));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
        assertEquals(5, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertEquals(120_000L, dpm.getMaximumTimeToLock(admin));

        assertEquals(ScriptResult.OK, handler.apply(new String[]{"wipe"}));
        agent.awaitPipeline();
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, dpm.getPasswordQuality(admin));
        assertEquals(0, dpm.getMaximumFailedPasswordsForWipe(admin));
    }
}
