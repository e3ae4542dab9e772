package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.enterprise.feedback.ReceivedKeyedAppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.accounts.ConnectionSettings;
import app.remotecontrol.ServerVersionStore;
import app.serial.SerialBuffer;
import app.util2.KeyValueStore;

import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.appfeedback.AfwKeyedAppStatesService;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

/**
 * Keyed app states on an Android Enterprise device owner: states kept while the agent was offline go
 * to the server as app feedback once the server's device configuration makes the device ready, and
 * are no longer kept; a managed app's new states, reaching the agent's keyed app states service while
 * it is connected, go at once, those of apps outside its catalog are dropped; a managed app's reporter finds the
 * service by the feedback library's action and hands it states through its binding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class AppFeedbackTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The uid of the managed app com.example.mail, which sends its states through a binding. */
    private static final int MAIL_UID = 10077;

    /** The server's device configuration (message 23), which makes the device ready. */
    private static final class ServerConfigMsg extends CommMsg {
        ServerConfigMsg() {
            super(23);
            setRequestFlag();
        }

        @Override
        protected boolean writeBody(SerialBuffer buffer) throws java.io.IOException {
            buffer.writeString("");
            return true;
        }

        @Override
        protected boolean readBody(SerialBuffer buffer) throws java.io.IOException {
            buffer.readString();
            return true;
        }
    }

    /** The next app feedback that the agent sends the server: the states' JSON. */
    private static String nextFeedback(DeploymentServerPeer server) throws java.io.IOException {
        NotifyMessage message;
        do {
            message = server.receive(32, new NotifyMessage("", new KeyValueStore(), NotifyType.EVENT_LOG));
        } while (message.getType() != NotifyType.APP_FEEDBACK);
        return message.getDestination().getString("log");
    }

    @Test
    public void keptStatesGoWhenTheDeviceIsReadyAndNewOnesAtOnce() throws Exception {
        AppFeedbackStore store = agent.get(AppFeedbackStore.class);
        agent.get(ServerVersionStore.class).setServerVersion("15.5.0");
        agent.get(CatalogProcessor.class).storeAppCatalogEntries(
                "{\"Apps\":[{\"AppID\":\"com.example.mail\",\"InstallURL\":\"market://details?id=com.example.mail\",\"Type\":\"APP_TYPE_CONSUMER\"}]}");
        // a state that an earlier run kept while the agent was offline
        store.insert(new AppFeedback(900L, "sync", 2, "mailbox full", "quota=1", "com.example.mail"));
        // enrolled: the feedback names the device
        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> control = ServerCheckInTest.connect(agent, server);
            server.send(new ServerConfigMsg());
            String kept = nextFeedback(server);
            assertTrue(kept, kept.contains("\"mailbox full\"") && kept.contains("com.example.mail"));
            ServerCheckInTest.await(() -> store.loadAll().isEmpty());

            // connected: a managed app's states go at once; those of an app outside the catalog are dropped
            AfwKeyedAppStatesService service = Robolectric.buildService(AfwKeyedAppStatesService.class).create().get();
            service.onReceive(Arrays.asList(
                    new ReceivedKeyedAppState("com.example.other", 1001L, "other", 1, "not managed", null),
                    new ReceivedKeyedAppState("com.example.mail", 1000L, "sync", 1, "synced", null)), false);
            String sent = nextFeedback(server);
            assertTrue(sent, sent.contains("\"synced\"") && !sent.contains("com.example.other"));
            assertEquals(0, store.loadAll().size());

            // a managed app's reporter finds the service by the library's action, binds it and sends a state
            Intent report = new Intent("androidx.enterprise.feedback.action.APP_STATES");
            List<ResolveInfo> found = agent.application().getPackageManager().queryIntentServices(report, 0);
            assertEquals(1, found.size());
            assertEquals(AfwKeyedAppStatesService.class.getName(), found.get(0).serviceInfo.name);
            shadowOf(agent.application().getPackageManager()).setNameForUid(MAIL_UID, "com.example.mail");
            ShadowBinder.setCallingUid(MAIL_UID);
            Bundle state = new Bundle();
            state.putString("androidx.enterprise.feedback.APP_STATE_KEY", "sync");
            state.putInt("androidx.enterprise.feedback.APP_STATE_SEVERITY", 1);
            state.putString("androidx.enterprise.feedback.APP_STATE_MESSAGE", "bound");
            Bundle states = new Bundle();
            states.putParcelableArrayList("androidx.enterprise.feedback.APP_STATES", new ArrayList<>(Arrays.asList(state)));
            Message message = Message.obtain(null, 1);
            message.obj = states;
            IBinder binding = Robolectric.buildService(AfwKeyedAppStatesService.class).create().get().onBind(report);
            new Messenger(binding).send(message);
            ShadowLooper.idleMainLooper();
            String bound = nextFeedback(server);
            assertTrue(bound, bound.contains("\"bound\"") && bound.contains("com.example.mail"));
            control.destroy();
        }
    }
}
