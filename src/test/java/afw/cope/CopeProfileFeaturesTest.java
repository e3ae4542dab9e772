package afw.cope;

import static net.quaritor.mobicontrol.ServerCheckInTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUserManager;

import agent.messaging.DeviceAdminServiceBinder;
import agent.messaging.DeviceOwnerDpmBinder;
import app.crossprofile.CrossProfileCommandTest;
import app.featurecontrol.AdminUserRestrictionsShadow;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.policy.DeviceModel2;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import com.google.inject.Injector;
import device.policy.DeviceDpmWrapper;
import net.quaritor.mobicontrol.afw.cope.CopeManagedDeviceService;
import net.quaritor.mobicontrol.afw.cope.CopeManagedProfileService;
import net.quaritor.mobicontrol.afw.cope.deviceownerdpm.CopeManagedDeviceDPMService;
import net.quaritor.mobicontrol.auth.AfwCope80ManagedDevicePasswordPolicyStorage;
import net.quaritor.mobicontrol.auth.DefaultPasswordQuality;
import net.quaritor.mobicontrol.auth.PasswordPolicy;
import net.quaritor.mobicontrol.start.AgentStart;

/**
 * The COPE work profile's features that its device owner carries out, each agent on its own injector (the device
 * owner's program started, the profile's injector from the registry) and joined as on the device: the profile binds
 * the device owner's CopeManagedDeviceService and CopeManagedDeviceDPMService. "apply auth" on the profile pushes
 * its password policy, which the device owner stores and applies; a step of the profile's "apply featurecontrol"
 * sets and lifts its user restriction through the device owner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CopeDeviceOwnerTest.CopeDeviceOwnerApplication.class, shadows = AdminUserRestrictionsShadow.class)
public class CopeProfileFeaturesTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /**
     * One DevicePolicyManager serves both agents here, so the policy that the profile reads back as the device's and
     * pushes is its own (the W keys); the device owner stores it under the device's keys (PWQ, PWML) and applies it.
     */
    @Test
    public void theProfilesPasswordPolicyIsAppliedByTheDeviceOwner() throws Exception {
        agent.enableAdmin();
        List<Message2> applied = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.password-policy-applied", applied::add);
        Injector profile = profileConnected();
        SettingsStorage settings = profile.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Auth", "WPWQ"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("Auth", "WPWML"), StorageValue.of("6"));

        assertEquals(ScriptResult.OK, profile.getInstance(ScriptService.class).execute("apply auth"));
        await(() -> !applied.isEmpty());
        PasswordPolicy stored = agent.get(AfwCope80ManagedDevicePasswordPolicyStorage.class).read();
        assertEquals(DefaultPasswordQuality.ALPHABETIC, stored.getPasswordQuality());
        assertEquals(6, stored.getPasswordMinimumLength());
    }

    /** DisableBluetoothManagement's step (DisableBluetoothManagementFeature) reaches the device owner through DeviceDpmWrapper. */
    @Test
    public void aFeatureControlStepOfTheProfileIsSetByTheDeviceOwner() throws Exception {
        agent.get(ScriptService.class);
        ScriptService scripts = profileConnected().getInstance(ScriptService.class);
        UserManager users = agent.application().getSystemService(UserManager.class);

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableBluetoothManagement 1\napply featurecontrol"));
        await(() -> users.hasUserRestriction(UserManager.DISALLOW_CONFIG_BLUETOOTH));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableBluetoothManagement 0\napply featurecontrol"));
        await(() -> !users.hasUserRestriction(UserManager.DISALLOW_CONFIG_BLUETOOTH));
    }

    /**
     * The work profile (user 10) runs, its agent's injector is built; once provisioning is complete the profile's
     * connectors (singletons that the agent's start makes at once) bind the device owner's two services.
     */
    private Injector profileConnected() throws Exception {
        UserHandle user = UserHandle.of(10);
        shadowOf(agent.application().getSystemService(DevicePolicyManager.class)).setBindDeviceAdminTargetUsers(Collections.singletonList(user));
        shadowOf(agent.application().getSystemService(UserManager.class)).setUserState(user, ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        Injector profile = CrossProfileCommandTest.profileInjector(DeviceModel2.AFW_COPE_MANAGED_PROFILE);
        bindable(CopeManagedDeviceService.class);
        bindable(CopeManagedDeviceDPMService.class);
        // the profile's own service, which the device owner binds in turn, its fields from the profile's injector
        profile.injectMembers(bindable(CopeManagedProfileService.class));
        profile.getInstance(AfwPreferences.class).setProvisionStage(ProvisionStage.COMPLETED_PROVISION);
        profile.getInstance(DeviceAdminServiceBinder.class);
        profile.getInstance(DeviceOwnerDpmBinder.class);
        profile.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE"));
        await(profile.getInstance(CopeAgent.class)::isCopeEnabled);
        await(profile.getInstance(DeviceDpmWrapper.class)::isConnected);
        return profile;
    }

    private IBinder bindable(Class<? extends Service> service) {
        Intent intent = new Intent(agent.application(), service);
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(agent.application()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        return binder;
    }
}
