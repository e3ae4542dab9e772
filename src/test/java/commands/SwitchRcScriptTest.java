package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.policy.AgentConfiguration;
import app.policy.DeviceModel2;
import app.policy.RcSettingsStore;
import app.script.ScriptResult;
import app.script.ScriptService;

import java.util.Set;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's {@code __switch <mdm> <rc>} script command refuses what it can't switch to, before
 * it changes anything (a switch that is taken restarts the agent, so only the refusals run here):
 * too few arguments, an MDM this device is not compatible with, an unknown remote-control API.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchRcScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void switchRefusesWhatTheDeviceCannotTake() {
        ScriptService scripts = agent.get(ScriptService.class);
        AgentConfiguration configuration = agent.get(AgentConfiguration.class);
        Set<DeviceModel2> mdms = configuration.getConfiguration().getActiveMdms();

        assertEquals(ScriptResult.FAILED, scripts.execute("__switch SAMSUNG_KNOX33"));
        assertEquals(ScriptResult.FAILED, scripts.execute("__switch SAMSUNG_KNOX33 null"));
        assertEquals(ScriptResult.FAILED, scripts.execute("__switch null NO_SUCH_API"));

        assertEquals(mdms, configuration.getConfiguration().getActiveMdms());
        assertFalse(agent.get(RcSettingsStore.class).getRcApi().isPresent());
    }
}
