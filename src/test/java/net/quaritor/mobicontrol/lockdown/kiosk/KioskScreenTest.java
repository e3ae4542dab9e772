package net.quaritor.mobicontrol.lockdown.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import app.lockdown3.HomeIntents;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The kiosk screen on the plain device: with a kiosk section stored and the agent's device admin on,
 * mobicontrol.lockdown.enable() turns the kiosk screen on as the home screen, so the home route
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void enablingLockdownMakesTheKioskScreenHome() throws Exception {
        agent.enableAdmin();

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk orientation 0"));
        ScriptResult enabled = scripts.execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()");
        assertEquals("true", enabled.getDescription());

        // The lockdown applies on the payload pipeline's thread.
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();

        Intent home = HomeIntents.createHomeIntent();
        ResolveInfo resolved = agent.application().getPackageManager().resolveActivity(home, 0);
        assertNotNull("no home screen", resolved);
        assertEquals(KioskActivity.class.getName(), resolved.activityInfo.name);

        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class,
                home.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name)).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(kiosk.isFinishing());
        assertTrue(kiosk.getWindow().getDecorView().isShown());
    }
}
