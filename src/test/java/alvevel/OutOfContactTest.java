package alvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.storage2.PathProvider;

import app.script.ScriptResult;
import commands.ArgumentHandler;
import comm.messages.PulseMessage;
import commands.ParameterQualifier;
import app.script.ScriptService;
import eventlog.EventLogEntry;
import eventlog.EventLogger;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The out-of-contact policy: the server writes its actions (AdvSec) and applies it with
 * "startconnectiondetect"; while the agent is not connected the policy's alarms are set, and when
 * one goes off its action's script (sent with the policy) runs.
 */
@RunWith(RobolectricTestRunner.class)
public class OutOfContactTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void outOfContactPolicyIsApplied() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        Map<String, ?> handlers = agent.injector().getInstance(Key.get(
                new TypeLiteral<Map<String, ArgumentHandler>>() { }, ParameterQualifier.class));
        ArgumentHandler apply = (ArgumentHandler) handlers.get(StartConnectionDetectCommand.COMMAND_NAME);

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring AdvSec AdvActionCount 1\n"
                + "writeprivateprofstring AdvSec AdvAction1 \"run|30,5|oc.txt\""));
        assertEquals(ScriptResult.OK, apply.apply(new String[0]));

        boolean logged = false;
        for (EventLogEntry entry : agent.get(EventLogger.class).getAll()) {
            logged |= String.valueOf(entry.getText()).contains("Out of contact policy turned on");
        }
        assertTrue(logged);
        AlarmManager alarms = (AlarmManager) agent.application().getSystemService(Context.ALARM_SERVICE);
        // not connected at the start: the action's alarm repeats every 5 minutes
        ShadowAlarmManager.ScheduledAlarm policyAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && (AlveVelAlarmScheduler.ALARM_ACTION_PREFIX + 0)
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                policyAlarm = alarm;
            }
        }
        assertTrue(policyAlarm != null);
        assertEquals(5 * 60000L, policyAlarm.interval);
        assertEquals("oc.txt", shadowOf(policyAlarm.operation).getSavedIntent().getStringExtra("scriptFileName"));

        // the alarm goes off: the out-of-contact receiver runs the action's script
        File script = new File(agent.get(PathProvider.class).getScriptsDirectory() + "oc.txt");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), "writeprivateprofstring OocCheck Ran yes\r\n".getBytes(StandardCharsets.UTF_8));
        policyAlarm.operation.send();
        SettingsStorage settings = agent.get(SettingsStorage.class);
        SettingsKey ran = SettingsKey.of("OocCheck").withGroup("Ran");
        for (int i = 0; i < 1000 && !"yes".equals(settings.getValue(ran).getString().orNull()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("yes", settings.getValue(ran).getString().orNull());
    }

    /**
     * While the policy is on and the agent connected, the server's pulse counts as contact: the last connected time,
     * from which the alarms count once the agent is cut off (also after a restart), is brought up to now.
     */
    @Test
    public void aServerPulseRefreshesTheLastConnectedTime() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                    "writeprivateprofstring AdvSec AdvActionCount 1\n"
                    + "writeprivateprofstring AdvSec AdvAction1 \"run|30,5|oc.txt\"\n"
                    + "apply startconnectiondetect"));
            AlveVelStorage storage = agent.get(AlveVelStorage.class);
            storage.saveLastConnectedTime(1000L);
            long sent = System.currentTimeMillis();

            server.send(new PulseMessage());
            ServerCheckInTest.await(() -> storage.getLastConnectedTime() >= sent);
            service.destroy();
        }
    }
}
