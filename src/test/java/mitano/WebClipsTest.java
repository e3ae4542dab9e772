package mitano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "apply Webclips" on the plain device (Android 8.0 and later): the listed web clips wait for the
 * user in a pending action, which asks the launcher to pin a shortcut for each, one after the other
 * (the launcher's pinned broadcast brings the next); a clip taken out
 * of the list has its shortcut disabled (listed again, enabled); "apply Webclips wipe" disables the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisabledShortcutShadow.class)
public class WebClipsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void list(SettingsStorage settings, String... namesAndUrls) {
        settings.deleteSection(MitaNoSettingsStore.getSectionName());
        settings.putValue(MitaNoSettingsStore.getCountKey(), StorageValue.of(namesAndUrls.length / 2));
        for (int i = 0; i < namesAndUrls.length / 2; i++) {
            settings.putValue(MitaNoSettingsStore.getNameKey().withIndex(i), StorageValue.of(namesAndUrls[2 * i]));
            settings.putValue(MitaNoSettingsStore.getUrlKey().withIndex(i), StorageValue.of(namesAndUrls[2 * i + 1]));
        }
    }

    private Map<String, Boolean> pinned(ShortcutManager shortcuts) {
        Map<String, Boolean> labels = new HashMap<>();
        for (ShortcutInfo shortcut : shortcuts.getPinnedShortcuts()) {
            labels.put(shortcut.getShortLabel().toString(), shortcut.isEnabled());
        }
        return labels;
    }

    @Test
    public void webClipsBecomePinnedShortcuts() throws InterruptedException {
        ScriptService scripts = agent.get(ScriptService.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);
        ShortcutManager shortcuts = (ShortcutManager) agent.application().getSystemService(Context.SHORTCUT_SERVICE);
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);

        list(settings, "Intranet", "https://intranet.example.com/", "Wiki", "https://wiki.example.com/");
        assertEquals(ScriptResult.OK, scripts.execute("apply Webclips"));
        agent.awaitPipeline();
        assertEquals(1, pendingActions.getActionsByType2(PendingActionType.WEB_CLIP_CREATE).size());

        // the user opens the pending actions and starts the web clips' action
        PendingActionActivity screen = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (!pendingActions.getActionsByType2(PendingActionType.WEB_CLIP_CREATE).isEmpty()) {
            ListView rows = screen.findViewById(android.R.id.list);
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
            // each pin's broadcast reaches the processor through the main looper and the pipeline
            for (int i = 0; i < 400 && !pendingActions.getActionsByType2(PendingActionType.WEB_CLIP_CREATE).isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                agent.awaitPipeline();
                Thread.sleep(20);
            }
        }
        assertEquals(Map.of("Intranet", true, "Wiki", true), pinned(shortcuts));
        assertTrue(pendingActions.getActionsByType2(PendingActionType.WEB_CLIP_CREATE).isEmpty());

        list(settings, "Intranet", "https://intranet.example.com/");
        assertEquals(ScriptResult.OK, scripts.execute("apply Webclips"));
        agent.awaitPipeline();
        assertEquals(Map.of("Intranet", true, "Wiki", false), pinned(shortcuts));
        assertTrue("every listed clip is pinned", pendingActions.getActionsByType2(PendingActionType.WEB_CLIP_CREATE).isEmpty());

        // listed again, its pinned shortcut is enabled again
        list(settings, "Intranet", "https://intranet.example.com/", "Wiki", "https://wiki.example.com/");
        assertEquals(ScriptResult.OK, scripts.execute("apply Webclips"));
        agent.awaitPipeline();
        assertEquals(Map.of("Intranet", true, "Wiki", true), pinned(shortcuts));

        assertEquals(ScriptResult.OK, scripts.execute("apply Webclips wipe"));
        agent.awaitPipeline();
        assertEquals(Map.of("Intranet", false, "Wiki", false), pinned(shortcuts));
        assertFalse(settings.getValue(MitaNoSettingsStore.getCountKey()).asInteger().isPresent());
    }
}
