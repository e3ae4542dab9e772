package jalrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.script.ScriptResult;
import app.script.ScriptService;
import jalrorel.status.EnrollmentState;
import jalrorel.status.JalrorelSettings;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * Samsung's firmware update (E-FOTA) on a Samsung device owner (JalrorelModule): `_jalrorel enroll`
 * pins the allowed firmware to the device's build for the corp id and waits; Knox's result that the
 * device already runs the latest version ends the enrolment and turns firmware recovery off;
 * `_jalrorel upgrade` then stores the target version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class JalrorelScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void enrolAndUpgradeThroughKnox() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ScriptService scripts = agent.get(ScriptService.class);
        JalrorelSettings settings = agent.get(JalrorelSettings.class);

        assertEquals(ScriptResult.FAILED, scripts.execute("_jalrorel upgrade corp-1"));
        assertEquals(ScriptResult.OK, scripts.execute("_jalrorel enroll corp-1"));
        assertEquals("corp-1", settings.getCorpId().get());
        assertEquals(EnrollmentState.PROCESSING.getCode(), (int) settings.getStatus().get());

        agent.application().sendBroadcast(new Intent("com.samsung.android.knox.intent.action.UPDATE_FOTA_VERSION_RESULT")
                .putExtra("com.samsung.android.knox.intent.extra.UPDATE_FOTA_VERSION_STATUS", 6));
        // the message bus thread stores the enrolled status, then turns firmware recovery off
        RestrictionPolicy restrictions = agent.get(RestrictionPolicy.class);
        for (int i = 0; i < 400 && (settings.getStatus().get() != EnrollmentState.ENROLLED.getCode()
                || restrictions.isFirmwareRecoveryAllowed(false)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(EnrollmentState.ENROLLED.getCode(), (int) settings.getStatus().get());
        assertFalse(restrictions.isFirmwareRecoveryAllowed(false));

        assertEquals(ScriptResult.OK, scripts.execute("_jalrorel upgrade corp-1 BUILD-2"));
        assertEquals("BUILD-2", settings.getTargetVersion().get());
        assertTrue(settings.getCorpId().isPresent());
    }
}
