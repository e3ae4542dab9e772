package net.quaritor.mobicontrol.afw.cope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.UserManager;

import com.google.inject.Key;

import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import afw.cope.CopeDeviceOwnerTest;
import agent.messaging.DeviceOwnerDpmBinder;
import agent.messaging.DeviceOwnerServiceWrapper;
import app.callback.CopeCallback;
import app.policy.AgentConfiguration;
import app.policy.DeviceModel2;
import app.prefs.AfwPreferences;
import app.prefs.CopeServiceContract;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.afw.cope.deviceownerdpm.CopeManagedDeviceDPMService;
import net.quaritor.mobicontrol.auth.DefaultPasswordQuality;
import net.quaritor.mobicontrol.auth.MdmPasswordPolicy;
import net.quaritor.mobicontrol.start.AgentStart;
import wifi.restrictions.DpmWifiConfigRestriction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The device owner of a COPE device does, as device owner, what the agent in its work profile asks for: the
 * password policy that the profile pushes is applied, and the device-policy calls that the profile's features make
 * through the device owner's CopeManagedDeviceDPMService are made by the device owner's admin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CopeDeviceOwnerTest.CopeDeviceOwnerApplication.class)
public class CopeDevicePolicyServiceTest {
    @Rule public final AgentStart agent = new AgentStart();

    /**
     * The work profile's agent pushes its active password policy (DeviceOwnerServiceWrapper, connected to the device
     * owner's CopeManagedDeviceService as the profile's connector connects it): the device owner stores it under its
     * Auth settings and applies it to its admin.
     */
    @Test
    public void theProfilesPasswordPolicyIsAppliedByTheDeviceOwner() throws Exception {
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        CopeServiceContract deviceOwner = CopeServiceContract.Stub.asInterface(
                Robolectric.buildService(CopeManagedDeviceService.class).create().get().onBind(new Intent()));
        DeviceOwnerServiceWrapper profileSide = new DeviceOwnerServiceWrapper();
        deviceOwner.runWhenInjectorReady(new CopeCallback.RemoteCall() {
            @Override
            public void call() {
                profileSide.setService(deviceOwner);
            }
        });
        ServerCheckInTest.await(profileSide::isCopeEnabled);

        MdmPasswordPolicy policy = new MdmPasswordPolicy(DefaultPasswordQuality.NUMERIC);
        policy.setPasswordMinimumLength(6);
        policy.setMaximumTimeToLock(TimeUnit.MINUTES.toMillis(5));
        profileSide.setPasswordPolicy(new PasswordPolicyParcelable(policy));

        DevicePolicyManager dpm = agent.get(DevicePolicyManager.class);
        ServerCheckInTest.await(() -> dpm.getPasswordMinimumLength(admin) == 6);
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(TimeUnit.MINUTES.toMillis(5), dpm.getMaximumTimeToLock(admin));
        SettingsStorage settings = agent.get(SettingsStorage.class);
        assertEquals("2", settings.getValue(SettingsKey.of("Auth", "PWQ")).getString().orNull());
        assertEquals("6", settings.getValue(SettingsKey.of("Auth", "PWML")).getString().orNull());
    }

    /**
     * The profile's DeviceOwnerDpmBinder binds the device owner's CopeManagedDeviceDPMService through
     * DevicePolicyManager.bindDeviceAdminServiceAsUser, and a profile feature's call reaches the device owner's admin.
     */
    @Test
    public void theProfilesRestrictionIsSetByTheDeviceOwner() throws InterruptedException {
        assertEquals(EnumSet.of(DeviceModel2.AFW_COPE_MANAGED_DEVICE),
                agent.get(AgentConfiguration.class).getApiConfiguration().getActiveMdms());
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = agent.get(DevicePolicyManager.class);

        // Android hands the work profile's agent the device owner's service for its intent
        Intent intent = new Intent(agent.application(), CopeManagedDeviceDPMService.class);
        shadowOf(agent.application()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.setupService(CopeManagedDeviceDPMService.class).onBind(intent));
        shadowOf(dpm).setBindDeviceAdminTargetUsers(Collections.singletonList(Process.myUserHandle()));

        DeviceDpmWrapper profileDpm = new DeviceDpmWrapper();
        new DeviceOwnerDpmBinder(agent.application(), admin, dpm, profileDpm, agent.get(AfwPreferences.class)).connect();
        ServerCheckInTest.await(profileDpm::isConnected);
        new DpmWifiConfigRestriction(profileDpm).applyRestriction();

        assertTrue(agent.get(UserManager.class).hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI));
        assertTrue(profileDpm.hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI));

        // the personal account creation level: 255 forbids modifying accounts, 0 releases it
        profileDpm.setModifyAccountsDisabled(255);
        assertTrue(profileDpm.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
        profileDpm.setModifyAccountsDisabled(0);
        assertFalse(profileDpm.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
    }
}
