package app.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * A Samsung device owner with Knox MDM 5.7 (SamsungMdm57ElvoNiaModule): "batteryoptimize" and
 * "elm_awaken" put a package, or the agent itself, on Knox's battery optimization white list and
 * take it off again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SamsungBatteryOptimizeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void batteryOptimizeAndElmAwakenGoToKnox() {
        ShadowBuild.setManufacturer("samsung");
        ScriptService scripts = agent.get(ScriptService.class);
        BatteryOptimizationController controller = agent.get(BatteryOptimizationController.class);
        assertTrue(controller.getClass().getName(), controller instanceof SamsungAppIdentityController);
        String self = agent.application().getPackageName();

        assertEquals(ScriptResult.OK, scripts.execute("batteryoptimize disable com.example.app"));
        assertTrue(controller.isWhitelisted("com.example.app"));
        assertEquals(ScriptResult.OK, scripts.execute("batteryoptimize allow com.example.app"));
        assertFalse(controller.isWhitelisted("com.example.app"));

        assertEquals(ScriptResult.OK, scripts.execute("elm_awaken 1"));
        assertTrue(controller.isWhitelisted(self));
        assertEquals(ScriptResult.OK, scripts.execute("elm_awaken 0"));
        assertFalse(controller.isWhitelisted(self));
    }
}
