package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.accounts.ConnectionSettings;
import app.control.MessageType;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;

import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceConstants;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSessionPinActivity;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A shared device whose settings sign the user out in the cradle (SharedDevice PowerConnectedLogout, fully
 * managed device): once the server has signed a user in, connecting the charger signs the user out; with no
 * server connection the logout's reason waits to be sent, and goes to the server once the agent connects
 * (SharedDeviceEventHandler), as the server's "apply SharedDevice logout" sends it. Unplugging signs nobody out. Losing the connection while the session PIN page
 * waits for a PIN closes the page and signs the user out. (Beside SystemBroadcastTest: the charger broadcast is
 * handed to BroadcastService's work as the platform hands it.)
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

        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            // connected as ServerCheckInTest.connect does, without taking the check-in: the logout may come before it
            ServerCheckInTest.enrol(agent, server);
            agent.get(MessageBus.class).sendMessage(MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
            ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                    ServerCheckInTest.nextServiceCommand(agent, "CHECK_SETTINGS_AND_CONNECT")).create().startCommand(0, 1);
            server.accept();
            NotifyMessage logout;
            do {
                logout = server.receive(32, new NotifyMessage("", new KeyValueStore(), NotifyType.EVENT_LOG));
            } while (logout.getType() != NotifyType.AGENT_INITIATED_LOGOUT_NOTIFY);
            assertEquals("SharedDeviceChargingInitiated", logout.getDestination().getString("Reason"));
            assertEquals("", logoutReason(settings, ""));

            // the server's "apply SharedDevice logout" sends the notice at once, with no reason left to send
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply SharedDevice logout"));
            do {
                logout = server.receive(32, new NotifyMessage("", new KeyValueStore(), NotifyType.EVENT_LOG));
            } while (logout.getType() != NotifyType.AGENT_INITIATED_LOGOUT_NOTIFY);
            assertEquals("\"\"", logout.getDestination().getString("Reason")); // an empty value goes as a pair of quotes

            // the session PIN page waits for a PIN (its reason, SharedDevicePinPageRestart, is kept) when the connection goes
            Intent pinPage = new Intent(agent.application(), SharedDeviceSessionPinActivity.class);
            SharedDeviceSessionPinActivity screen = Robolectric.buildActivity(SharedDeviceSessionPinActivity.class, pinPage).setup().get();
            assertEquals("SharedDevicePinPageRestart", logoutReason(settings, "SharedDevicePinPageRestart"));
            server.close();
            assertEquals("SharedDevicePinPageTimeout", logoutReason(settings, "SharedDevicePinPageTimeout"));
            ServerCheckInTest.await(screen::isFinishing);
            service.destroy();
        }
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
