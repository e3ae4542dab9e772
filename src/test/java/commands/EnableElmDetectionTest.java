package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.policy.AgentConfiguration;
import app.policy.DeviceModel2;
import app.script.AgentScriptCommandsTest.ExitTrap;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * "enable_elm_detection" on an enrolled Samsung device owner whose agent was updated over one that knew no ELM
 * detection (its settings database stands, its ELM store is empty), so the Knox MDMs are not detected: the command turns
 * the detection on and restarts the agent (which ends the process), and the agent that starts again runs with Knox and
 * ELM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class EnableElmDetectionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    @SuppressWarnings("removal")
    public void theCommandTurnsElmDetectionOnAndRestartsTheAgent() throws InterruptedException {
        ShadowBuild.setManufacturer("samsung");
        // enrolled (a deployment server, the device's name); the ELM store as an agent from before ELM detection left it
        agent.get(SettingsStorage.class).setValue(DeployServerManager.deployKeyAt(1), StorageValue.of("ds.example.invalid:5494"));
        agent.get(ConnectionSettings.class).setDeviceName("Shelf 12");
        agent.application().getSharedPreferences("AfwElmStorage", Context.MODE_PRIVATE).edit().clear().commit();
        agent.restart();
        assertEquals(EnumSet.of(DeviceModel2.AFW_MANAGED_DEVICE), activeMdms());

        ExitTrap trap = new ExitTrap();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(trap);
        try {
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("enable_elm_detection"));
            agent.awaitPipeline();
            // the restart is posted to run a moment later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } catch (SecurityException refused) {
            // the refused exit
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(List.of(0), trap.statuses);

        agent.restart();
        assertTrue(activeMdms().containsAll(EnumSet.of(DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.SAMSUNG_MDM57,
                DeviceModel2.SAMSUNG_ELM)));
    }

    private Set<DeviceModel2> activeMdms() {
        return agent.get(AgentConfiguration.class).getApiConfiguration().getActiveMdms();
    }
}
