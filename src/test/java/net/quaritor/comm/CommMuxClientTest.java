package net.quaritor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import app.accounts.DeploymentServer;
import app.script.ScriptResult;
import app.script.ScriptService;

import comm.messages.ActionCallback;
import comm.messages.CommMessageSenderAndroid;
import comm.messages.ConnectionListener;
import comm.messages.MessageHandler;
import comm.messages.SignatureVerificationException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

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
 * An app's comm mux client (the library the agent ships for other apps) binds the agent's comm mux
 * service, which it accepts only from a platform-signed agent, subscribes to the comm mux type,
 * hears that the server is connected, gets the server's message for its package parsed by its own
 * handlers, sends its message to the server through the agent, and ends its subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class CommMuxClientTest {
    private static final int CALLER_UID = 10123;
    private static final int COMM_MUX = 251;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anAppsClientTalksToTheServerThroughTheAgent() throws Exception {
        Application application = agent.application();
        String agentPackage = application.getPackageName();
        byte[] platform = {0x50, 0x4c, 0x41, 0x54};
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(agentPackage).signatures =
                new Signature[] {new Signature(platform)};
        install("android", 1000, platform);
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> control = ServerCheckInTest.connect(agent, server);
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                    .execute("add_allowed_app com.example.caller 0a1b2c3d CommMux"));
            MobicontrolCommMuxService service = Robolectric.buildService(MobicontrolCommMuxService.class).create().get();
            CountDownLatch injected = new CountDownLatch(1);
            InjectorAccess.getInjectorAsync(injector -> injected.countDown());
            assertTrue(injected.await(20, TimeUnit.SECONDS));
            shadowOf(application).setComponentNameAndServiceForBindService(
                    new ComponentName(agentPackage, MobicontrolCommMuxService.class.getName()), service.onBind(new Intent()));
            ShadowBinder.setCallingUid(CALLER_UID);

            List<CommMuxMsg> received = new CopyOnWriteArrayList<>();
            boolean[] connected = new boolean[1];
            Provider<CommMsg> muxMessage = () -> new CommMuxMsg(COMM_MUX);
            MessageHandler<CommMsg> handler = (message, client) -> received.add((CommMuxMsg) message);
            ConnectionListener listener = new ConnectionListener() {
                @Override
                public void onConnected(DeploymentServer connectedServer) {
                    connected[0] = true;
                }
            };
            MuxCommClient client = new MuxCommClient(application, new byte[] {(byte) COMM_MUX},
                    Map.of(COMM_MUX, muxMessage), Map.of(COMM_MUX, handler), buffer -> { },
                    Collections.singleton(listener), new CommMessageSenderAndroid(), null, null, new ActionCallback() {
                        @Override
                        public void onStatus(SignatureVerificationException e) {
                        }

                        @Override
                        public void onAppName(String appName) {
                        }
                    });

            client.connect();
            ServerCheckInTest.await(() -> connected[0]);

            CommMuxMsg toApp = new CommMuxMsg(COMM_MUX);
            toApp.setDestination("com.example.caller");
            toApp.setStatus(3);
            server.send(toApp);
            ServerCheckInTest.await(() -> !received.isEmpty());
            assertEquals("com.example.caller", received.get(0).getDestination());
            assertEquals(3, received.get(0).getStatus());

            CommMuxMsg toServer = new CommMuxMsg(COMM_MUX);
            toServer.setDestination("net.quaritor.server.app");
            toServer.setStatus(5);
            assertTrue(client.getCommMessageSender().send(toServer));
            CommMuxMsg sent = server.receive(COMM_MUX, new CommMuxMsg(COMM_MUX));
            assertEquals("net.quaritor.server.app", sent.getDestination());
            assertEquals(5, sent.getStatus());

            client.connectAsync();
            ServerCheckInTest.await(() -> agent.get(CommClient.Full.class).getMuxSubscribers().isEmpty());
            control.destroy();
        }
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
