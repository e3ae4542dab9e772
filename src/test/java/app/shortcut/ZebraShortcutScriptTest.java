package app.shortcut;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.inject.Injector;
import com.symbol.proxyapi.bridge.Settings;

import agent.storage.ZebraPersistentStorageTest;
import app.script.ScriptResult;
import app.script.ScriptService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * "bindshortcut KEY [INTENT]" on a Zebra MX 3.2.1 device (ZebraShortcutModule's BindShortcutCommand,
 * through Zebra's settings service; the agent can't be started as a Zebra device on Robolectric: the
 * registry's modules for it, as the agent's provider builds them): a key and an intent URI
 * ("#Intent;...;end") bind the key's first character to the parsed intent, a key alone clears it;
 * no key, or the service not ready, fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZebraShortcutScriptTest.SettingsShadow.class,
        instrumentedPackages = "com.symbol.proxyapi.bridge")
public class ZebraShortcutScriptTest {

    /** Zebra's settings service, ready or not, recording the shortcut calls. */
    @Implements(Settings.class)
    public static class SettingsShadow {
        static volatile boolean ready = true;
        static final List<String> CALLS = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean isServiceReady() {
            return ready;
        }

        @Implementation
        protected void updateShortcut(char shortcut, Intent intent) {
            CALLS.add("update " + shortcut + " " + intent.getAction() + " " + intent.getDataString());
        }

        @Implementation
        protected void clearShortcut(char shortcut) {
            CALLS.add("clear " + shortcut);
        }
    }

    @Test
    public void theServerBindsAndClearsAZebraShortcutKey() {
        SettingsShadow.CALLS.clear();
        SettingsShadow.ready = true;
        Injector injector = ZebraPersistentStorageTest.zebraInjector();
        ScriptService scripts = injector.getInstance(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("bindshortcut F1 \"#Intent;action=android.intent.action.DIAL;end\""));
        assertEquals(ScriptResult.OK, scripts.execute("bindshortcut F1"));
        assertEquals(List.of("update F " + Intent.ACTION_DIAL + " null", "clear F"),
                SettingsShadow.CALLS);

        assertEquals(ScriptResult.FAILED, scripts.execute("bindshortcut"));
        SettingsShadow.ready = false;
        assertEquals(ScriptResult.FAILED, scripts.execute("bindshortcut F1 \"#Intent;action=android.intent.action.DIAL;end\""));
        assertEquals(ScriptResult.FAILED, scripts.execute("bindshortcut F1"));
        assertEquals(2, SettingsShadow.CALLS.size());
    }
}
