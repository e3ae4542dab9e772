package mobiledata2;

import static org.junit.Assert.assertEquals;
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
 * "setmobiledata" on a Samsung device owner (KnoxMobileDataModule): the mobile data switch goes to Knox's
 * custom settings manager; Knox here has no vendor service and refuses, so the command fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class KnoxMobileDataScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void setMobileDataGoesToKnox() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ScriptService scripts = agent.get(ScriptService.class);
        assertTrue(agent.get(MobileDataController.class) instanceof CustomDeviceMobileDataController);
        assertEquals(ScriptResult.FAILED, scripts.execute("setmobiledata 1"));
    }
}
