package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import net.quaritor.mobicontrol.shareddevice.SharedDeviceConstants;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A shared device whose settings sign the user out in the cradle (SharedDevice PowerConnectedLogout, fully
 * managed device): once the server has signed a user in, connecting the charger signs the user out; with no
 * server connection the logout's reason waits to be sent. Unplugging signs nobody out. (Beside
 * SystemBroadcastTest: the charger broadcast is handed to BroadcastService's work as the platform hands it.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SharedDeviceCradleLogoutTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void connectingTheChargerSignsTheSharedUserOut() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        SharedDeviceManager manager = agent.get(SharedDeviceManager.class);
        settings.setValue(SettingsKey.of("SharedDevice", "PowerConnectedLogout"), StorageValue.of(true));
        // the server signs a user in: the login state comes with the configuration it writes
        settings.setValue(SettingsKey.of("SharedDevice", "UserLoggedIn"), StorageValue.of(1));
        agent.get(MessageBus.class).sendMessage(Message2.create(SharedDeviceConstants.MessageNames.CONFIGURATION_WRITTEN));
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isLoggedInAsSharedUser());

        charger(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals("", logoutReason(settings, ""));

        charger(Intent.ACTION_POWER_CONNECTED);
        assertEquals("SharedDeviceChargingInitiated", logoutReason(settings, "SharedDeviceChargingInitiated"));
    }

    /** Android's broadcast, as the receiver registered at start queues it for BroadcastService. */
    private void charger(String action) {
        Intent work = new Intent(agent.application(), BroadcastService.class)
                .putExtra(BroadcastService.DATA_INTENT, new Intent(action));
        Robolectric.buildService(BroadcastService.class).create().get().onHandleWork(work);
        ShadowLooper.idleMainLooper();
    }

    private static String logoutReason(SettingsStorage settings, String expected) throws InterruptedException {
        SettingsKey key = SettingsKey.of("SharedDevice", "LogoutReason");
        for (int i = 0; i < 400 && !expected.equals(settings.getValue(key).getString().or("")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return settings.getValue(key).getString().or("");
    }
}
