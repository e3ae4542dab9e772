package net.quaritor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.serial.SerialBuffer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

/**
 * Another app shares the agent's server connection through the comm mux service (in the manifest,
 * the action its mux client binds): an app that the server allowed for CommMux subscribes to the
 * comm mux type, hears that the agent is connected, gets the server's messages addressed to its
 * package and sends its own frames to the server; an app that is not allowed is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CommMuxServiceTest {
    private static final int CALLER_UID = 10123;
    private static final int STRANGER_UID = 10124;
    private static final int COMM_MUX = 251;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anAllowedAppTalksToTheServerOverTheAgentsConnection() throws Exception {
        ResolveInfo resolved = agent.application().getPackageManager()
                .resolveService(new Intent("net.quaritor.comm.START_SERVICE"), 0);
        assertEquals(MobicontrolCommMuxService.class.getName(), resolved.serviceInfo.name);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> control = ServerCheckInTest.connect(agent, server);
            install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
            install("com.example.stranger", STRANGER_UID, new byte[] {0x01, 0x02});
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                    .execute("add_allowed_app com.example.caller 0a1b2c3d CommMux"));

            MobicontrolCommMuxService service = Robolectric.buildService(MobicontrolCommMuxService.class).create().get();
            CommMuxService mux = CommMuxService.CommMuxServiceStub.asInterface(service.onBind(new Intent()));
            // The members are injected on the injector's one thread: a callback queued behind it has
            // run once they are set.
            CountDownLatch injected = new CountDownLatch(1);
            InjectorAccess.getInjectorAsync(injector -> injected.countDown());
            assertTrue(injected.await(10, TimeUnit.SECONDS));
            Recorder app = new Recorder();
            byte[] toServer = frame("net.quaritor.server.app", 5);

            ShadowBinder.setCallingUid(STRANGER_UID);
            assertEquals("", mux.sendCommand(new byte[] {(byte) COMM_MUX}, app));
            assertEquals(-4, mux.sendData(toServer, 0, toServer.length));

            ShadowBinder.setCallingUid(CALLER_UID);
            String subscription = mux.sendCommand(new byte[] {(byte) COMM_MUX}, app);
            assertFalse(subscription.isEmpty());
            ServerCheckInTest.await(() -> app.connected);

            // The server's comm mux message for the app's package reaches the app.
            CommMuxMsg toApp = new CommMuxMsg(COMM_MUX);
            toApp.setDestination("com.example.caller");
            toApp.setStatus(3);
            server.send(toApp);
            ServerCheckInTest.await(() -> !app.received.isEmpty());
            CommMuxMsg received = new CommMuxMsg(COMM_MUX);
            assertTrue(received.deserialize(new SerialBuffer(app.received.get(0)), comm.messages.SignatureVerifier.DEFAULT));
            assertEquals("com.example.caller", received.getDestination());
            assertEquals(3, received.getStatus());

            // The app's frame goes to the server as it is.
            assertEquals(0, mux.sendData(toServer, 0, toServer.length));
            CommMuxMsg sent = server.receive(COMM_MUX, new CommMuxMsg(COMM_MUX));
            assertEquals("net.quaritor.server.app", sent.getDestination());
            assertEquals(5, sent.getStatus());

            // Ending the subscription removes the app from the connection.
            assertEquals(0, mux.queryStatus(subscription));
            assertTrue(agent.get(CommClient.Full.class).getMuxSubscribers().isEmpty());
            control.destroy();
        }
    }

    private static byte[] frame(String destination, int status) throws Exception {
        CommMuxMsg message = new CommMuxMsg(COMM_MUX);
        message.setDestination(destination);
        message.setStatus(status);
        SerialBuffer buffer = new SerialBuffer();
        assertTrue(message.store(buffer));
        byte[] bytes = new byte[buffer.getLimit()];
        System.arraycopy(buffer.getData(), 0, bytes, 0, bytes.length);
        return bytes;
    }

    private void install(String packageName, int uid, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(agent.application().getPackageManager()).installPackage(info);
        shadowOf(agent.application().getPackageManager()).setPackagesForUid(uid, packageName);
    }

    /** The app's side of the subscription: what the agent tells it. */
    private static final class Recorder extends CommMuxCallback.CommMuxCallbackStub {
        volatile boolean connected;
        final List<byte[]> received = new CopyOnWriteArrayList<>();

        @Override
        public void onDataReceived(byte[] data, int offset, int size) {
            byte[] copy = new byte[size];
            System.arraycopy(data, offset, copy, 0, size);
            received.add(copy);
        }

        @Override
        public void onConnected() {
            connected = true;
        }

        @Override
        public void onDisconnected() {
            connected = false;
        }

        @Override
        public void onServiceStarted() {
        }
    }
}
