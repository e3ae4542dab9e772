package net.quaritor.mobicontrol.reporting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Payload reporting: the result of each payload the server applies ("apply FRP" here) is written to the audit log as
 * an install policies entry under the payload's type, a success and a failure alike.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PayloadAuditTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void eachAppliedPayloadIsAuditedWithItsOutcome() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        File log = new File(agent.get(PathProvider.class).getAuditLogDirectory(), "audit.log");

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring FRP Disabled 1\napply FRP"));
        waitFor(log, ", SUCCESS, Install policies, FACTORY_RESET_PROTECTION\r\n");

        // the agent no longer device owner: Play services' restrictions can't be set, the apply fails
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setDeviceOwner(null);
        assertEquals(ScriptResult.OK, scripts.execute("apply FRP"));
        waitFor(log, ", FAILURE, Install policies, FACTORY_RESET_PROTECTION\r\n");
    }

    private static String waitFor(File file, String part) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        String text = "";
        while (System.currentTimeMillis() < end) {
            if (file.exists()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains(part)) {
                    return text;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not in the audit log: " + part + " in " + text);
    }
}
