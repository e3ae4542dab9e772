package app.email2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import app.permission.MdmPermissionControlTest;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import eas.NativeAccountManager;
import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingDao;
import installation.InstallStatus;
import mail.error.NativeErrorCode;
import mailclient.PopImapClient;
import net.quaritor.mobicontrol.enterprise.email.IxneRioEmailAccountInfo;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * apply eas on a device with the agent's enterprise plug-in (email.sync.SotiExchangeModule): the server's
 * Exchange account is created through the plug-in's Exchange account service, and its IMAP account, which
 * the plug-in's POP/IMAP client already holds, is mapped to that account by its address and updated; each
 * payload is reported installed. The plug-in's result broadcasts then reach the server's event log when
 * they report a failure, and not when they report advisory security policies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginEmailApplyTest.SignedPluginDevice.class)
public class PluginEmailApplyTest {
    /** The enterprise plug-in's device (MDM 1.25), with the agent carrying the platform's signature. */
    public static class SignedPluginDevice extends MdmPermissionControlTest.PluginDeviceApplication {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                    new Signature[] {new Signature("0a0b0c0d")};
            super.onCreate();
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void applyEasPutsTheAccountsIntoThePlugin() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        IxneRioEmailAccountInfo held = new IxneRioEmailAccountInfo();
        held.emailAddress = "imap-user@example.invalid";
        new PopImapClient(agent.application()).createAccount(held);
        settings.setValue(SettingsKey.of("EmailConfig", "accountCount"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("EmailConfig", "id").withIndex(0), StorageValue.of("imap-1"));
        settings.setValue(SettingsKey.of("EmailConfig", "PayloadId").withIndex(0), StorageValue.of("payload-imap"));
        settings.setValue(SettingsKey.of("EmailConfig", "type").withIndex(0), StorageValue.of("I"));
        settings.setValue(SettingsKey.of("EmailConfig", "address").withIndex(0), StorageValue.of("imap-user@example.invalid"));
        settings.setValue(SettingsKey.of("EmailConfig", "inUser").withIndex(0), StorageValue.of("imap-user"));
        settings.setValue(SettingsKey.of("EmailConfig", "inHost").withIndex(0), StorageValue.of("imap.example.invalid"));
        storeExchangeAccount(settings);

        List<String> statuses = new CopyOnWriteArrayList<>();
        MessageBus bus = agent.get(MessageBus.class);
        bus.subscribe("net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED",
                message -> statuses.add(message.getExtras().getString("ID", null) + " " + message.getExtras().getInt("status")));

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply eas"));
        List<String> installed = List.of("payload-eas " + InstallStatus.SUCCESS.ordinal(),
                "payload-imap " + InstallStatus.SUCCESS.ordinal());
        long end = System.currentTimeMillis() + 20_000;
        while (!statuses.containsAll(installed) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(statuses.toString(), statuses.containsAll(installed));
        assertNotEquals(-1L, agent.get(NativeAccountManager.class).getAccountId("eas-user@example.invalid"));
        assertEquals("imap-user@example.invalid", agent.get(EmailAccountIdMappingDao.class).findByMcId("imap-1").getNativeId());

        // only the entries of the plug-in's results: the start posts event log entries of its own
        List<String> events = new CopyOnWriteArrayList<>();
        bus.subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            String text = ((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText();
            if (text.contains("plug-in e-mail action")) {
                events.add(text);
            }
        });
        agent.application().sendBroadcast(pluginResult(NativeErrorCode.SECURITY_POLICIES_REQUIRED));
        agent.application().sendBroadcast(pluginResult(NativeErrorCode.AUTHENTICATION_FAILED));
        String failed = "The enterprise plug-in e-mail action net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION failed: "
                + NativeErrorCode.AUTHENTICATION_FAILED.getDescription();
        end = System.currentTimeMillis() + 20_000;
        while (!events.contains(failed) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(List.of(failed), events);
    }

    /**
     * An Exchange account the server drops from the section (the next apply eas lacks it) is removed
     * from the plug-in; the account it keeps stays.
     */
    @Test
    public void anExchangeAccountTheServerDropsIsRemovedFromThePlugin() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("XEAS", "accountCount"), StorageValue.of(2));
        for (int i = 0; i < 2; i++) {
            String user = "eas-user" + i;
            settings.setValue(SettingsKey.of("XEAS", "id").withIndex(i), StorageValue.of("eas-" + i));
            settings.setValue(SettingsKey.of("XEAS", "PayloadId").withIndex(i), StorageValue.of("payload-eas-" + i));
            settings.setValue(SettingsKey.of("XEAS", "type").withIndex(i), StorageValue.of("S"));
            settings.setValue(SettingsKey.of("XEAS", "server").withIndex(i), StorageValue.of("mail.example.invalid"));
            settings.setValue(SettingsKey.of("XEAS", "user").withIndex(i), StorageValue.of(user));
            settings.setValue(SettingsKey.of("XEAS", "password").withIndex(i), StorageValue.of("eas-secret"));
            settings.setValue(SettingsKey.of("XEAS", "emailAddress").withIndex(i), StorageValue.of(user + "@example.invalid"));
        }
        NativeAccountManager plugin = agent.get(NativeAccountManager.class);
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("apply eas"));
        long end = System.currentTimeMillis() + 20_000;
        while ((plugin.getAccountId("eas-user0@example.invalid") == -1L || plugin.getAccountId("eas-user1@example.invalid") == -1L)
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotEquals(-1L, plugin.getAccountId("eas-user1@example.invalid"));

        settings.setValue(SettingsKey.of("XEAS", "accountCount"), StorageValue.of(1));
        assertEquals(ScriptResult.OK, scripts.execute("apply eas"));
        end = System.currentTimeMillis() + 20_000;
        while (plugin.getAccountId("eas-user1@example.invalid") != -1L && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(-1L, plugin.getAccountId("eas-user1@example.invalid"));
        assertNotEquals(-1L, plugin.getAccountId("eas-user0@example.invalid"));
    }

    /**
     * The server changes an applied Exchange account: a new server updates the plug-in's account in place (its
     * mapping now names the new server), and a new address and user replace it: the account of the old address
     * is removed from the plug-in and one of the new address created.
     */
    @Test
    public void aChangedServerUpdatesThePluginsAccountAndAChangedAddressReplacesIt() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        storeExchangeAccount(settings);
        NativeAccountManager plugin = agent.get(NativeAccountManager.class);
        EmailAccountIdMappingDao mappings = agent.get(EmailAccountIdMappingDao.class);
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("apply eas"));
        long end = System.currentTimeMillis() + 20_000;
        while (mappings.findByMcId("eas-1") == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        long created = plugin.getAccountId("eas-user@example.invalid");
        assertNotEquals(-1L, created);

        settings.setValue(SettingsKey.of("XEAS", "server").withIndex(0), StorageValue.of("mail2.example.invalid"));
        assertEquals(ScriptResult.OK, scripts.execute("apply eas"));
        end = System.currentTimeMillis() + 20_000;
        while (!mappings.findByMcId("eas-1").getNativeId().contains("mail2.example.invalid") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(mappings.findByMcId("eas-1").getNativeId(),
                mappings.findByMcId("eas-1").getNativeId().contains("|eas-user|mail2.example.invalid|eas-user@example.invalid"));
        assertEquals(created, plugin.getAccountId("eas-user@example.invalid"));

        settings.setValue(SettingsKey.of("XEAS", "user").withIndex(0), StorageValue.of("eas-new"));
        settings.setValue(SettingsKey.of("XEAS", "emailAddress").withIndex(0), StorageValue.of("eas-new@example.invalid"));
        assertEquals(ScriptResult.OK, scripts.execute("apply eas"));
        end = System.currentTimeMillis() + 20_000;
        // the old mapping is gone from the old account's removal until the new account's mapping is stored
        while ((plugin.getAccountId("eas-new@example.invalid") == -1L || plugin.getAccountId("eas-user@example.invalid") != -1L
                || !"eas-new@example.invalid".equals(Optional.ofNullable(mappings.findByMcId("eas-1"))
                        .map(EmailAccountIdMapping::getEmailAddress).orElse(null)))
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(-1L, plugin.getAccountId("eas-user@example.invalid"));
        assertNotEquals(-1L, plugin.getAccountId("eas-new@example.invalid"));
        assertEquals("eas-new@example.invalid", mappings.findByMcId("eas-1").getEmailAddress());
    }

    /**
     * The plug-in's results of a change and of a removal carry their result under their own action's key: a
     * change that went through is not reported, a removal that failed is, with its own error.
     */
    @Test
    public void modifyAndDeleteResultsAreReadUnderTheirOwnAction() throws Exception {
        storeExchangeAccount(agent.get(SettingsStorage.class));
        EmailAccountIdMappingDao mappings = agent.get(EmailAccountIdMappingDao.class);
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply eas"));
        long end = System.currentTimeMillis() + 20_000;
        while (mappings.findByMcId("eas-1") == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<String> events = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            String text = ((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText();
            if (text.contains("plug-in e-mail action")) {
                events.add(text);
            }
        });
        agent.application().sendBroadcast(pluginResult("net.quaritor.mobicontrol.enterprise.EMAIL_MODIFY_ACTION", NativeErrorCode.NO_ERROR));
        agent.application().sendBroadcast(pluginResult("net.quaritor.mobicontrol.enterprise.EMAIL_DELETE_ACTION", NativeErrorCode.AUTHENTICATION_FAILED));
        String failed = "The enterprise plug-in e-mail action net.quaritor.mobicontrol.enterprise.EMAIL_DELETE_ACTION failed: "
                + NativeErrorCode.AUTHENTICATION_FAILED.getDescription();
        end = System.currentTimeMillis() + 20_000;
        while (!events.contains(failed) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(List.of(failed), events);
    }

    private static Intent pluginResult(NativeErrorCode result) {
        return pluginResult("net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION", result);
    }

    private static Intent pluginResult(String action, NativeErrorCode result) {
        Bundle bundle = new Bundle();
        bundle.putInt(action + ".result", result.getNativeError());
        return new Intent(action).putExtra(action + ".bundle", bundle);
    }

    /** Stores one Exchange account (eas-1, eas-user@example.invalid on mail.example.invalid) as the server's settings do. */
    static void storeExchangeAccount(SettingsStorage settings) {
        settings.setValue(SettingsKey.of("XEAS", "accountCount"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("XEAS", "id").withIndex(0), StorageValue.of("eas-1"));
        settings.setValue(SettingsKey.of("XEAS", "PayloadId").withIndex(0), StorageValue.of("payload-eas"));
        settings.setValue(SettingsKey.of("XEAS", "type").withIndex(0), StorageValue.of("S"));
        settings.setValue(SettingsKey.of("XEAS", "server").withIndex(0), StorageValue.of("mail.example.invalid"));
        settings.setValue(SettingsKey.of("XEAS", "user").withIndex(0), StorageValue.of("eas-user"));
        settings.setValue(SettingsKey.of("XEAS", "password").withIndex(0), StorageValue.of("eas-secret"));
        settings.setValue(SettingsKey.of("XEAS", "emailAddress").withIndex(0), StorageValue.of("eas-user@example.invalid"));
    }
}
