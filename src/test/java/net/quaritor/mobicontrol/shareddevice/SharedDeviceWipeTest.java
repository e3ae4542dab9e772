package net.quaritor.mobicontrol.shareddevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Key;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server's shared device session PIN on a fully managed device: "apply SharedDevice pinlen 6" keeps the
 * device's password policy aside and sets a numeric one of the PIN's length; "apply SharedDevice wipe" puts the kept
 * policy back; a length outside 4..16 fails. Under the PIN, "resetpassword" sets a numeric password shorter than the
 * PIN's length (the policy drops the length first), and "unlock" clears the password and puts back the kept policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SharedDeviceWipeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private ScriptService scripts;
    private ComponentName admin;
    private DevicePolicyManager dpm;

    @Test
    public void theWipeRestoresTheDevicesPasswordPolicy() throws Exception {
        applySessionPinOverTheDevicesPolicy();
        // a PIN length outside 4..16, or none, fails and leaves the PIN's length and policy as they were
        for (String bad : new String[] {"pinlen 3", "pinlen 17", "pinlen abc", "pinlen"}) {
            assertEquals(bad, ScriptResult.FAILED, scripts.execute("apply SharedDevice " + bad));
        }
        assertEquals(6, agent.get(SharedDeviceSettings.class).getSessionPinLength());
        assertEquals(6, dpm.getPasswordMinimumLength(admin));

        assertEquals(ScriptResult.OK, scripts.execute("apply SharedDevice wipe"));
        ShadowLooper.idleMainLooper();
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, dpm.getPasswordQuality(admin));
        assertEquals(8, dpm.getPasswordMinimumLength(admin));
    }

    @Test
    public void aResetRelaxesTheSessionPinPolicyAndAnUnlockRestoresTheDevicesPolicy() throws Exception {
        applySessionPinOverTheDevicesPolicy();

        // the stored policy is numeric without a length, which the policy storage reads as a cleared policy
        assertEquals(ScriptResult.OK, scripts.execute("resetpassword 1234"));
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();
        assertEquals(0, dpm.getPasswordMinimumLength(admin));
        assertEquals("1234", shadowOf(dpm).getLastSetPassword());

        assertEquals(ScriptResult.OK, scripts.execute("unlock"));
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();
        assertEquals("", shadowOf(dpm).getLastSetPassword());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, dpm.getPasswordQuality(admin));
        assertEquals(8, dpm.getPasswordMinimumLength(admin));
    }

    /** The device's own policy (alphabetic, 8 characters), then the session PIN of 6 digits over it. */
    private void applySessionPinOverTheDevicesPolicy() throws Exception {
        scripts = agent.get(ScriptService.class);
        admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Auth", "PWQ"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("Auth", "PWML"), StorageValue.of("8"));
        assertEquals(ScriptResult.OK, scripts.execute("apply auth"));
        agent.awaitPipeline();
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, dpm.getPasswordQuality(admin));

        assertEquals(ScriptResult.OK, scripts.execute("apply SharedDevice pinlen 6"));
        ShadowLooper.idleMainLooper();
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
    }
}
