package app.netinfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.BroadcastService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/**
 * A connected device that moves from Wi-Fi to the cellular network drops its server connection and
 * makes a new one (which checks in again): Android's connectivity change, queued for BroadcastService,
 * reaches NetworkChangeReceiver, which records the change of network type to cellular; the connect
 * command it asks for then finds the connection open and asks the control service to reconnect, whose
 * disconnect has the comm client connect again after the server's pulse interval.
 */
@RunWith(RobolectricTestRunner.class)
public class CellularSwitchReconnectTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** Puts the device on a network of this transport, with internet access. */
    private void onNetwork(int transport) {
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Android's connectivity change, as BroadcastService's work (which the platform runs) hands it on. */
    private void connectivityChanged() {
        Intent work = new Intent(agent.application(), BroadcastService.class)
                .putExtra(BroadcastService.DATA_INTENT, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(BroadcastService.class).create().get(), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, work));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the control service has run the commands it was given, one at a time on its own thread. */
    private static void awaitCommands(ServiceController<AndroidMobiControlService> service) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ReflectionHelpers.<Executor>getField(service.get(), "executor").execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void aConnectedDeviceReconnectsWhenItMovesToCellular() throws Exception {
        shadowOf(agent.application().getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);

            // a change on Wi-Fi records the network's type; the connect it asks for finds the connection open
            connectivityChanged();
            service.withIntent(ServerCheckInTest.nextServiceCommand(agent, "CHECK_SETTINGS_AND_CONNECT")).startCommand(0, 2);
            // run late, that connect would take the cellular change's flag below and ask for the reconnect
            // before the change's own connect is asked for, and nextServiceCommand would pass it over
            awaitCommands(service);

            // the server's pulse, which paces the comm client's reconnect once a connection is dropped: short here
            SettingsKey pulse = SettingsKey.of("_private", "Pulse");
            agent.get(SettingsStorage.class).setValue(pulse, StorageValue.of(200));
            onNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
            connectivityChanged();
            service.withIntent(ServerCheckInTest.nextServiceCommand(agent, "CHECK_SETTINGS_AND_CONNECT")).startCommand(0, 3);
            service.withIntent(ServerCheckInTest.nextServiceCommand(agent, "DISCONNECT_AND_ATTEMPT_RECONNECT")).startCommand(0, 4);

            // the new connection checks in
            server.accept();
            assertTrue(server.receiveHeader(22).isNotification());
            // the usual pulse again, so that the comm client's retries once this server is gone are as rare as elsewhere
            agent.get(SettingsStorage.class).deleteValue(pulse);
            service.destroy();
        }
    }
}
