package app.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.remotecontrol.RcDetectionCounter;
import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server's {@code _resetfailedrcdetectionflag} script command on an Android Enterprise device
 * owner: after remote-control detections failed past the limit, it clears the cached remote-control
 * API and the failure count, so the next detection may run again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ResetRcDetectionScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void resetClearsTheFailedDetectionsAndTheCachedApi() {
        ScriptService scripts = agent.get(ScriptService.class);
        RcDetectionCounter counter = agent.get(RcDetectionCounter.class);
        RcSettingsStore rcSettings = agent.get(RcSettingsStore.class);
        for (int i = 0; i < 3; i++) {
            counter.incrementCounter();
        }
        rcSettings.saveRcApi(RcApi.ANDROID_RC_PLUS);
        assertFalse(counter.isRcSafe());
        assertTrue(rcSettings.getRcApi().isPresent());

        assertEquals(ScriptResult.OK, scripts.execute("_resetfailedrcdetectionflag"));

        assertTrue(counter.isRcSafe());
        assertFalse(rcSettings.getRcApi().isPresent());
    }
}
