package net.quaritor.mobicontrol.afw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import app.messagebus.MessageBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.common.kickoff.services.PendingDeviceProvisioningTest;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.startup.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * An Android Enterprise device whose provisioning is pending (afw-provisioning-service: AfwPendingDeviceModule): the
 * launcher screen, before Android's setup is complete, opens the provisioning screen, which asks Android to provision
 * the managed device, and watches the device provisioned setting, so that the end of Android's setup is announced to
 * the agent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PendingDeviceProvisioningTest.PendingDeviceApplication.class)
public class PendingDeviceProvisioningStartTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theProvisioningScreenStartsProvisioningAndWatchesItsEnd() throws Exception {
        ContentResolver resolver = agent.application().getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0);
        ComponentName setup = new ComponentName("com.android.managedprovisioning", "ProvisioningActivity");
        shadowOf(agent.application().getPackageManager()).addActivityIfNotPresent(setup);
        IntentFilter provisioning = new IntentFilter(DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE);
        provisioning.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(agent.application().getPackageManager()).addIntentFilterForActivity(setup, provisioning);
        List<String> setupComplete = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.AFW_SETUP_WIZARD_COMPLETE",
                message -> setupComplete.add(message.getDestination()));

        // Android's setup has not finished: the launcher screen opens the provisioning screen
        Settings.Secure.putInt(resolver, Settings.Secure.USER_SETUP_COMPLETE, 0);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(agent.application(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(AfwProvisioningActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        AfwProvisioningActivity screen = Robolectric.buildActivity(AfwProvisioningActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE, request.intent.getAction());
        assertEquals(AfwProvisioningActivity.REQUEST_PROVISIONING, request.requestCode);

        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);
        resolver.notifyChange(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), null);
        for (int i = 0; i < 1000 && setupComplete.isEmpty(); i++) { // the observer posts it on the bus's thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, setupComplete.size());
    }
}
