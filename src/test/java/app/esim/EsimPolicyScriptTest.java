package app.esim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.accounts.ConnectionSettings;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.util2.KeyValueStore;
import comm.messages.DsNotification;
import comm.messages.DsNotificationStore;
import comm.messages.NotifyType;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "esim_policy add -code CODE -switchAfterDownload 0|1" on an Android 15 Android Enterprise device
 * owner: the request is queued, and on a device whose eUICC is off the download fails at once; the
 * server hears the failure (an eSIM status notification, kept for later while the agent is not
 * connected) and the queue is left empty. "esim_policy remove -code CODE" of a code whose eSIM the
 * agent never installed fails the same way, and the removal it had marked as ongoing is cleared.
 * Arguments without a code fail the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class EsimPolicyScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void addWithoutEuiccIsReportedAsFailed() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
        assertEquals(ScriptResult.FAILED, scripts.execute("esim_policy add -switchAfterDownload 0"));
        assertEquals(ScriptResult.OK, scripts.execute("esim_policy add -code LPA-0042 -switchAfterDownload 0"));

        KeyValueStore status = awaitStatus(agent.get(DsNotificationStore.class), "LPA-0042");
        assertEquals("add", status.getString("action"));
        assertEquals("failure", status.getString("result"));
        assertEquals("eSIM operations not available", status.getString("reason"));
        assertNull(agent.get(EsimStorage.class).getRequestedOperations());

        assertEquals(ScriptResult.OK, scripts.execute("esim_policy remove -code LPA-0043"));
        status = awaitStatus(agent.get(DsNotificationStore.class), "LPA-0043");
        assertEquals("remove", status.getString("action"));
        assertEquals("failure", status.getString("result"));
        assertEquals("Subscription ID not found", status.getString("reason"));
        // cleared right after the notification is posted
        EsimStorage storage = agent.get(EsimStorage.class);
        for (int i = 0; i < 400 && storage.getOngoingRemovalOperation() != null; i++) {
            Thread.sleep(50);
        }
        assertNull(storage.getOngoingRemovalOperation());
        assertNull(storage.getRequestedOperations());
    }

    private static KeyValueStore awaitStatus(DsNotificationStore store, String code) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (DsNotification notification : store.getAll()) {
                if (notification.component2() == NotifyType.ESIM_STATUS_NOTIFY
                        && code.equals(notification.getConfig().getString("code"))) {
                    return notification.getConfig();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no eSIM status notification");
    }
}
