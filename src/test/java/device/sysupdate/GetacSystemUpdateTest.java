package device.sysupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.common.base.Optional;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import app.modules.ModuleBundle;
import app.modules.ModuleListBuilder;
import app.modules.ModuleSetRegistry;
import app.policy.ApiConfiguration;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.script.ScriptResult;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.systemupdate.GetacOtaStateReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;

/**
 * "install_system_update" on a Getac device: the registry gives a Getac device the Getac module
 * for the command, which asks the device's update service for new firmware; the states that the
 * service broadcasts back (through the agent's Getac OTA state receiver) drive the update: a
 * downloadable update is downloaded, a found update is installed, no update tells the server so.
 */
@RunWith(RobolectricTestRunner.class)
public class GetacSystemUpdateTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private List<String> broadcastsAfter(int start) {
        List<Intent> sent = shadowOf(agent.application()).getBroadcastIntents();
        List<String> actions = new ArrayList<>();
        for (Intent intent : sent.subList(start, sent.size())) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private void state(int state) {
        agent.application().sendBroadcast(new Intent(GetacOtaStateReceiver.OTA_STATE_ACTION)
                .putExtra(GetacOtaStateReceiver.OTA_STATE_EXTRA, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUpdateFollowsTheStatesOfTheUpdateService() throws Exception {
        ToggleManager toggles = new ToggleManager(new NoOpToggleSource());
        ApiConfiguration getac = new ApiConfiguration(Vendor2.GETAC, 30, true, false, false, Optional.<DeviceModel>absent(),
                EnumSet.of(DeviceModel2.ENTERPRISE_41), DeviceModel2.ENTERPRISE_41.listSupportedMdms(),
                Collections.<DeviceModel2>emptySet(), null);
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(getac);
        List<Class<?>> chosen = new ArrayList<>();
        for (Module module : new ModuleListBuilder(bundle).buildModules(agent.application(), toggles)) {
            chosen.add(module.getClass());
        }
        assertTrue(chosen.contains(GetacSystemUpdateModule.class));
        assertTrue(!chosen.contains(SystemUpdateModule.class));

        GetacSystemUpdateCommand command = agent.get(GetacSystemUpdateCommand.class);
        List<String> logged = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> logged.add(((EventLogMessage) message.getExtras().get(EventLogMessage.KEY_MESSAGE)).getText()));

        int start = shadowOf(agent.application()).getBroadcastIntents().size();
        assertEquals(ScriptResult.OK, command.execute(new String[0]));
        assertTrue(broadcastsAfter(start).contains("com.getac.intent.action.FOTA_CHECK_NEW_PARTIAL_FW"));

        start = shadowOf(agent.application()).getBroadcastIntents().size();
        state(11);
        assertTrue(broadcastsAfter(start).contains("com.getac.intent.action.FOTA_DOWNLOAD_NEW_PARTIAL_FW"));
        state(4);
        assertTrue(broadcastsAfter(start).contains("com.getac.intent.action.FOTA_UPDATE_PARTIAL"));

        state(5);
        for (int i = 0; i < 400 && !logged.contains("No system update was found"); i++) { // the start logs too
            Thread.sleep(50);
        }
        assertTrue(logged.toString(), logged.contains("No system update was found"));
    }
}
