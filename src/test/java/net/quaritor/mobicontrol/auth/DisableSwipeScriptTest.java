package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.inject.Key;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.start.AndroidDevicePolicySettingsShadow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

/**
 * The lock screen without swipe on an Android Enterprise device owner (the Auth section's
 * ManagedDeviceDisableSwipe, applied by "__setauth", Afw60SetAuthCommand): the agent disables the
 * keyguard, and disables it again after each password change while the setting is on; once the server
 * turns it off, a password change leaves the keyguard as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class DisableSwipeScriptTest {
    private static final SettingsKey DISABLE_SWIPE = SettingsKey.of("Auth", "ManagedDeviceDisableSwipe");

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void setAuthKeepsTheKeyguardDisabledWhileTheSettingIsOn() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        AndroidDevicePolicySettingsShadow device = Shadow.extract(dpm);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        AtomicInteger passwordChanges = new AtomicInteger();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET",
                message -> passwordChanges.incrementAndGet());

        settings.setValue(DISABLE_SWIPE, StorageValue.of(true));
        assertEquals(ScriptResult.OK, scripts.execute("__setauth"));
        assertTrue(device.isKeyguardDisabled());

        // the user's new password brings the keyguard back; the agent disables it again
        dpm.setKeyguardDisabled(admin, false);
        passwordChanged(admin, passwordChanges, 1);
        for (int i = 0; i < 200 && !device.isKeyguardDisabled(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertTrue(device.isKeyguardDisabled());

        // turned off: the next password change is left alone
        settings.setValue(DISABLE_SWIPE, StorageValue.of(false));
        assertEquals(ScriptResult.OK, scripts.execute("__setauth"));
        dpm.setKeyguardDisabled(admin, false);
        passwordChanged(admin, passwordChanges, 2);
        ShadowLooper.idleMainLooper();
        assertFalse(device.isKeyguardDisabled());
    }

    /** The platform's password change reaches the admin receiver, which passes it on a moment later. */
    private void passwordChanged(ComponentName admin, AtomicInteger passwordChanges, int count) throws InterruptedException {
        new DeviceAdminAdapter().onReceive(agent.application(),
                new Intent(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED).setComponent(admin));
        for (int i = 0; i < 200 && passwordChanges.get() < count; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertEquals(count, passwordChanges.get());
    }
}
