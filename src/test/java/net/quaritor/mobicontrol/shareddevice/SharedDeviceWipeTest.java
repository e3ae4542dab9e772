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
 * The server's shared device session PIN and its wipe on a fully managed device: "apply SharedDevice pinlen 6"
 * keeps the device's password policy aside and sets a numeric one of the PIN's length; "apply SharedDevice wipe"
 * puts the kept policy back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SharedDeviceWipeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theWipeRestoresTheDevicesPasswordPolicy() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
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

        assertEquals(ScriptResult.OK, scripts.execute("apply SharedDevice wipe"));
        ShadowLooper.idleMainLooper();
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, dpm.getPasswordQuality(admin));
        assertEquals(8, dpm.getPasswordMinimumLength(admin));
    }
}
