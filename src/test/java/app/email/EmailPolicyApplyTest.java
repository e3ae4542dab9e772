package app.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import ds.message.EventLogMessage;
import execution.Pipeline;
import ds.message.DsNotificationMessage;
import app.util2.KeyValueStore;
import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;
import org.robolectric.android.controller.ServiceController;
import policy.feature.ApplyResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * apply eas (the e-mail account policy) on a device without a vendor's e-mail module
 * (email.sync.ExchangeModule2): the server's POP/IMAP and Exchange accounts are read from their
 * sections, and as no account persister serves them, each account's payload is reported failed and
 * the server's event log hears that the feature is not supported.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailPolicyApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void accountsWithoutAPersisterAreReportedUnsupported() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("EmailConfig", "accountCount"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("EmailConfig", "id").withIndex(0), StorageValue.of("imap-1"));
        settings.setValue(SettingsKey.of("EmailConfig", "PayloadId").withIndex(0), StorageValue.of("payload-imap"));
        settings.setValue(SettingsKey.of("EmailConfig", "type").withIndex(0), StorageValue.of("I"));
        settings.setValue(SettingsKey.of("EmailConfig", "address").withIndex(0), StorageValue.of("user@example.invalid"));
        settings.setValue(SettingsKey.of("XEAS", "accountCount"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("XEAS", "id").withIndex(0), StorageValue.of("eas-1"));
        settings.setValue(SettingsKey.of("XEAS", "PayloadId").withIndex(0), StorageValue.of("payload-eas"));
        settings.setValue(SettingsKey.of("XEAS", "type").withIndex(0), StorageValue.of("S"));
        settings.setValue(SettingsKey.of("XEAS", "server").withIndex(0), StorageValue.of("mail.example.invalid"));
        settings.setValue(SettingsKey.of("XEAS", "emailAddress").withIndex(0), StorageValue.of("user@example.invalid"));

        List<String> statuses = new CopyOnWriteArrayList<>();
        List<String> events = new CopyOnWriteArrayList<>();
        MessageBus bus = agent.get(MessageBus.class);
        bus.subscribe("net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED",
                message -> statuses.add(message.getExtras().getString("ID", null) + " " + message.getExtras().getInt("status")));
        bus.subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> { // the start posts its own entries too
            String text = ((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText();
            if (java.util.Arrays.stream(email.EmailType.values()).anyMatch(type -> type.name().equals(text))) events.add(text);
        });

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply eas"));
        Pipeline pipeline = agent.get(Pipeline.class);
        for (int i = 0; i < 400 && (!pipeline.isIdle() || events.size() < 2); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        List<String> sorted = new ArrayList<>(events);
        Collections.sort(sorted);
        assertEquals(List.of("EXCHANGE", "POP_IMAP"), sorted);
        assertEquals(statuses.toString(), 2, statuses.size());
        assertTrue(statuses.toString(), statuses.stream().anyMatch(s -> s.startsWith("payload-imap ")));
        assertTrue(statuses.toString(), statuses.stream().anyMatch(s -> s.startsWith("payload-eas ")));
    }

    /**
     * apply wipeeas (the server's e-mail account wipe): the stored accounts and their id mappings
     * are cleared once the wipe has been reported, so a later apply finds no account.
     */
    @Test
    public void wipeEasClearsTheStoredAccounts() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("XEAS", "accountCount"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("XEAS", "id").withIndex(0), StorageValue.of("eas-1"));
        settings.setValue(SettingsKey.of("XEAS", "type").withIndex(0), StorageValue.of("EXCHANGE"));
        EmailAccountRegistry accounts = agent.get(EmailAccountRegistry.class);
        assertEquals(1, accounts.getAllAccounts().get(email.EmailType.EXCHANGE).size());

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply wipeeas"));
        Pipeline pipeline = agent.get(Pipeline.class);
        for (int i = 0; i < 400 && !accounts.getAllAccounts().get(email.EmailType.EXCHANGE).isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(accounts.getAllAccounts().get(email.EmailType.EXCHANGE).isEmpty());
        assertTrue(settings.getValue(SettingsKey.of("XEAS", "accountCount")).isNull());
    }

    /**
     * apply eas with the server's report (after "-report") when the server sends no account: no persister is asked,
     * and the server hears the payload applied, under its own payload id.
     */
    @Test
    public void anApplyWithoutAccountsReportsTheServersPayloadApplied() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);

            assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                    .execute("apply eas -report \"PayloadId=srv-eas;Profile=Mail\""));
            CommInstallStatusMsg status = server.receive(26, new CommInstallStatusMsg(null));
            List<String> sent = status.getReportMessages();
            assertEquals(sent.toString(), 1, sent.size());
            KeyValueStore report = new KeyValueStore(sent.get(0));
            assertEquals("srv-eas", report.getString("PayloadId"));
            assertEquals("Mail", report.getString("Profile"));
            assertEquals(ApplyResult.SUCCESS.getCode(), report.getInt("Error", -1));
            service.destroy();
        }
    }
}
