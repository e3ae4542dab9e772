package net.quaritor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.serial.SerialBuffer;

import java.util.List;
import java.util.Map;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * The comm mux service (the agent's server connection shared with other apps) refuses every call
 * of an app that the server did not allow for CommMux, even one allowed for other uses, and hands
 * a server message for an app over when the app subscribes after it came; the allowed app's path
 * is CommMuxClientTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class CommMuxServiceTest {
    private static final int CALLER_UID = 10123;
    private static final int COMM_MUX = 251;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anAppNotAllowedForCommMuxIsRefused() throws Exception {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d ExecuteScript"));
        MobicontrolCommMuxService service = Robolectric.buildService(MobicontrolCommMuxService.class).create().get();
        CommMuxService mux = CommMuxService.CommMuxServiceStub.asInterface(service.onBind(new Intent()));
        CountDownLatch injected = new CountDownLatch(1);
        InjectorAccess.getInjectorAsync(injector -> injected.countDown());
        assertTrue(injected.await(20, TimeUnit.SECONDS));

        ShadowBinder.setCallingUid(CALLER_UID);
        byte[] frame = frame("net.quaritor.server.app", 5);
        assertEquals("", mux.sendCommand(new byte[] {(byte) COMM_MUX}, new CommMuxCallback.CommMuxCallbackDefault()));
        assertEquals(-4, mux.sendData(frame, 0, frame.length));
        assertEquals(-4, mux.queryStatus("any"));
        assertTrue(agent.get(CommClient.Full.class).getMuxSubscribers().isEmpty());
    }

    @Test
    public void aMessageForAnAppThatSubscribesLateIsHandedOver() throws Exception {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d CommMux"));
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> control = ServerCheckInTest.connect(agent, server);
            MobicontrolCommMuxService service = Robolectric.buildService(MobicontrolCommMuxService.class).create().get();
            CommMuxService mux = CommMuxService.CommMuxServiceStub.asInterface(service.onBind(new Intent()));
            CountDownLatch injected = new CountDownLatch(1);
            InjectorAccess.getInjectorAsync(injector -> injected.countDown());
            assertTrue(injected.await(20, TimeUnit.SECONDS));

            // The server's message comes before the app has subscribed: the agent keeps it for a while.
            CommMuxMsg toApp = new CommMuxMsg(COMM_MUX);
            toApp.setDestination("com.example.caller");
            toApp.setStatus(3);
            server.send(toApp);
            // Held: the client's read loop has cached it for the app (else the subscribe below gets it handed straight).
            Map<?, ?> held = ReflectionHelpers.getField(agent.get(CommClient.Full.class), "pendingBuffers");
            ServerCheckInTest.await(() -> held.containsKey("com.example.caller"));

            List<byte[]> received = new CopyOnWriteArrayList<>();
            ShadowBinder.setCallingUid(CALLER_UID);
            mux.sendCommand(new byte[] {(byte) COMM_MUX}, new CommMuxCallback.CommMuxCallbackDefault() {
                @Override
                public void onDataReceived(byte[] data, int offset, int size) {
                    byte[] copy = new byte[size];
                    System.arraycopy(data, offset, copy, 0, size);
                    received.add(copy);
                }
            });
            ServerCheckInTest.await(() -> !received.isEmpty());
            CommMuxMsg handedOver = new CommMuxMsg(COMM_MUX);
            assertTrue(handedOver.deserialize(new SerialBuffer(received.get(0)), comm.messages.SignatureVerifier.DEFAULT));
            assertEquals("com.example.caller", handedOver.getDestination());
            assertEquals(3, handedOver.getStatus());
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
}
