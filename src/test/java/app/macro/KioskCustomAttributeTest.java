package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import app.lockdown3.HomeIntents;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Custom attributes on the kiosk page: the kiosk's page template names %CustomAttr:Site%, which the
 * open kiosk screen shows as the attribute's value; when the server writes the attribute again
 * (writeprivateprofstring CustomAttr ..., which announces customattr.UPDATE), the kiosk builds its
 * page again and the open screen shows the new value.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskCustomAttributeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theOpenKioskPageFollowsTheServersAttributeWrite() throws Exception {
        agent.enableAdmin();
        File template = new File(agent.get(PathProvider.class).getKioskDirectory(), "mcportal.htz");
        template.getParentFile().mkdirs();
        Files.writeString(template.toPath(), "<html><body>Site: %CustomAttr:Site%</body></html>");

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring CustomAttr Site Lab7"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk orientation 0"));
        assertEquals("true", scripts.execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()").getDescription());
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();

        Intent home = HomeIntents.createHomeIntent().setClassName(agent.application(), KioskActivity.class.getName());
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class, home).setup().get();
        WebView page = find(kiosk.getWindow().getDecorView());
        assertNotNull("no kiosk page", page);
        awaitPage(page, "Site: Lab7");

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring CustomAttr Site Lab9"));
        awaitPage(page, "Site: Lab9");
    }

    /** The page's HTML reaches the web view through the bus's thread and the main looper. */
    public static void awaitPage(WebView page, String text) throws InterruptedException {
        for (int i = 0; i < 400 && !shows(page, text); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(page).getLastLoadDataWithBaseURL();
        assertNotNull("the kiosk page was not shown", shown);
        assertEquals("<html><body>" + text + "</body></html>", shown.data);
    }

    private static boolean shows(WebView page, String text) {
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(page).getLastLoadDataWithBaseURL();
        return shown != null && shown.data.contains(text);
    }

    public static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
