package app.email2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import eas.NativeAccountManager;
import installation.InstallStatus;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server unenrols the agent ("__agentwipe") on a device with the agent's enterprise plug-in: the
 * agent's wipe ("agentWipe") reaches the e-mail account policy, which removes the Exchange account it
 * created through the plug-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginEmailApplyTest.SignedPluginDevice.class)
public class PluginEmailAgentWipeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void unenrollingTheAgentRemovesItsExchangeAccount() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        PluginEmailApplyTest.storeExchangeAccount(settings);
        List<String> statuses = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED",
                message -> statuses.add(message.getExtras().getString("ID", null) + " " + message.getExtras().getInt("status")));
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("apply eas"));
        String installed = "payload-eas " + InstallStatus.SUCCESS.ordinal();
        long end = System.currentTimeMillis() + 20_000;
        while (!statuses.contains(installed) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        NativeAccountManager plugin = agent.get(NativeAccountManager.class);
        assertNotEquals(-1L, plugin.getAccountId("eas-user@example.invalid"));

        assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);
        end = System.currentTimeMillis() + 20_000;
        while (plugin.getAccountId("eas-user@example.invalid") != -1L && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(-1L, plugin.getAccountId("eas-user@example.invalid"));
    }
}
