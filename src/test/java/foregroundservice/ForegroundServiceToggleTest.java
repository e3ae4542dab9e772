package foregroundservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.foregroundservice.ForegroundService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * foregroundservice 0|1: the server's toggle of the agent's foreground service. The setting is
 * kept (a feature-control value would win over it); on an agent that is not platform-signed the
 * toggle itself is not supported, so the service is left alone. Anything but one 0 or 1 fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceToggleTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theToggleIsKeptAndLeavesTheServiceAloneOnAnUnsignedAgent() {
        ScriptService scripts = agent.get(ScriptService.class);
        ForegroundServiceSettingStore settings = agent.get(ForegroundServiceSettingStore.class);

        assertEquals(ScriptResult.OK, scripts.execute("foregroundservice 1"));
        assertEquals(Boolean.TRUE, settings.getEnabledSetting().orNull());
        assertFalse(agent.get(ForegroundServiceController.class).isEnabled());
        // The start's own service commands (post-startup's LOAD_CONFIG) go to the control service; none to this one.
        for (Intent started : shadowOf(agent.application()).getAllStartedServices()) {
            assertFalse(started.toString(), started.getComponent() != null
                    && ForegroundService.class.getName().equals(started.getComponent().getClassName()));
        }

        assertEquals(ScriptResult.FAILED, scripts.execute("foregroundservice 2"));
        assertEquals(ScriptResult.FAILED, scripts.execute("foregroundservice"));
        assertEquals(ScriptResult.FAILED, scripts.execute("foregroundservice 1 0"));
        assertEquals(Boolean.TRUE, settings.getEnabledSetting().orNull());
    }
}
