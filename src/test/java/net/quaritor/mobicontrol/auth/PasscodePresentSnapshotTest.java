package net.quaritor.mobicontrol.auth;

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
import app.util2.KeyValueStore;
import device.snapshot.SnapshotStream;

import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The device snapshot's "PasscodePresent" on a fully managed device (AfwManagedDevicePassCodeModule) and on the
 * plain device from Android 7 (Android70PassCodeModule): the server learns that the device has a passcode only
 * when a passcode policy is set and the device's password meets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PasscodePresentSnapshotTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String passcodePresent() throws Exception {
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        snapshot.setActive(true);
        snapshot.update();
        KeyValueStore items = snapshot.getItems();
        return items.getString("PasscodePresent");
    }

    @Test
    public void theSnapshotTellsWhetherThePasscodeMeetsThePolicy() throws Exception {
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setActivePasswordSufficient(true);
        // no passcode policy: a password that meets it says nothing
        assertEquals("false", passcodePresent());

        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Auth", "PWQ"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("Auth", "PWML"), StorageValue.of("6"));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply auth"));
        agent.awaitPipeline();
        assertEquals("true", passcodePresent());

        shadowOf(dpm).setActivePasswordSufficient(false);
        assertEquals("false", passcodePresent());
    }

    @Test
    @Config(application = EnterpriseApplication.class)
    public void thePlainDevicesSnapshotTellsItToo() throws Exception {
        agent.enableAdmin();
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActivePasswordSufficient(true);
        assertEquals("false", passcodePresent());

        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Auth", "PWQ"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("Auth", "PWML"), StorageValue.of("6"));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply auth"));
        agent.awaitPipeline();
        assertEquals("true", passcodePresent());
    }
}
