package app.customdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import app.lockdown3.HomeIntents;
import app.macro.KioskCustomAttributeTest;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.storage2.PathProvider;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Custom data on the kiosk page: the page template names %MCCustomData:tag%, an item the server
 * configures as a CONTENT item (a value an app stored through the custom data content provider).
 * When the value changes, the page keeps the old one until a snapshot has gone to the server
 * (SNAPSHOT_SENT): CustomDataUpdateBroadcaster then announces the changed item on customdata.UPDATE,
 * and the kiosk, whose template names it, builds its page again.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskCustomDataUpdateTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theOpenKioskPageFollowsAChangedItemAfterTheSnapshot() throws Exception {
        agent.enableAdmin();
        File template = new File(agent.get(PathProvider.class).getKioskDirectory(), "mcportal.htz");
        template.getParentFile().mkdirs();
        Files.writeString(template.toPath(), "<html><body>Tag: %MCCustomData:tag%</body></html>");

        StoredCustomDataStorage stored = agent.get(StoredCustomDataStorage.class);
        stored.storeValue("assettag", "CONTENT", "A-100");
        agent.get(SettingsStorage.class).setValue(SettingsKey.of(CustomDataSource.SECTION_NAME, "tag"),
                StorageValue.of("CONTENT://assettag"));

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk orientation 0"));
        assertEquals("true", scripts.execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()").getDescription());
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();

        Intent home = HomeIntents.createHomeIntent().setClassName(agent.application(), KioskActivity.class.getName());
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class, home).setup().get();
        WebView page = KioskCustomAttributeTest.find(kiosk.getWindow().getDecorView());
        assertNotNull("no kiosk page", page);
        KioskCustomAttributeTest.awaitPage(page, "Tag: A-100");

        stored.storeValue("assettag", "CONTENT", "A-200");
        agent.get(MessageBus.class).postMessage("net.quaritor.mobicontrol.SNAPSHOT_SENT");
        KioskCustomAttributeTest.awaitPage(page, "Tag: A-200");
    }
}
