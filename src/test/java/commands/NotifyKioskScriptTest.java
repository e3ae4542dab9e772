package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ResolveInfo;

import app.lockdown3.HomeIntents;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.EventLogMessage;
import lockdown.LockdownController4;
import lockdown.SingleAppModeHandler;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * "notify kiosk on|off" from a server script on the plain device with the agent's device admin on: with a kiosk
 * section stored, "on" makes the kiosk screen the home screen, "refreshlockdownrestrictions" applies the kiosk profile
 * again, "off" takes the kiosk away; without a kiosk
 * section, another action or no action, nothing turns on and the command fails. A kiosk whose menu item runs as the
 * single app, turned on without the draw-over permission, tells the server that single app mode can't be applied.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyKioskScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String home() {
        ResolveInfo resolved = agent.application().getPackageManager().resolveActivity(HomeIntents.createHomeIntent(), 0);
        return resolved == null ? "" : resolved.activityInfo.name;
    }

    @Test
    public void theServerTurnsTheKioskOnAndOff() throws Exception {
        agent.enableAdmin();
        ScriptService scripts = agent.get(ScriptService.class);
        LockdownController4 kiosk = agent.get(LockdownController4.class);

        assertEquals(ScriptResult.FAILED, scripts.execute("notify kiosk on"));
        assertFalse(kiosk.isKioskActive());

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk orientation 0"));
        assertEquals(ScriptResult.OK, scripts.execute("notify kiosk on"));
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();
        assertTrue(kiosk.isKioskActive());
        assertEquals(KioskActivity.class.getName(), home());
        // the current profile's restrictions applied again: still the kiosk
        assertEquals(ScriptResult.OK, scripts.execute("refreshlockdownrestrictions"));
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();
        assertTrue(kiosk.isKioskActive());
        assertEquals(KioskActivity.class.getName(), home());

        assertEquals(ScriptResult.OK, scripts.execute("notify kiosk off"));
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();
        assertFalse(kiosk.isKioskActive());
        assertNotEquals(KioskActivity.class.getName(), home());

        assertEquals(ScriptResult.FAILED, scripts.execute("notify kiosk maybe"));
        assertEquals(ScriptResult.FAILED, scripts.execute("notify kiosk"));
    }

    @Test
    public void aSingleAppKioskWithoutTheDrawOverPermissionIsReported() throws Exception {
        agent.enableAdmin();
        List<String> warnings = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> {
            String text = m.getExtras().<EventLogMessage>getObject("message").getText();
            if (SingleAppModeHandler.MISSING_DRAW_OVER_MESSAGE.equals(text)) warnings.add(text);
        });
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk MnuNum 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk MnuNm0 Scanner"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk MnuPr0 launch://com.example.scanner"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk MnuSingleApp0 1"));
        assertEquals(ScriptResult.OK, scripts.execute("notify kiosk on"));
        agent.awaitPipeline();
        for (int i = 0; i < 600 && warnings.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        assertFalse(warnings.isEmpty());
    }
}
