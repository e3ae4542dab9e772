package net.quaritor.mobicontrol.settingscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.EventLogMessage;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * System settings from server scripts on an Android Enterprise device owner (the script commands
 * of its Google module): writesecuresetting writes the system and secure tables through device
 * policy (the Android Enterprise settings manager of API 28+). The settings watch that watchsettings turns on (bound for platform-signed
 * agents) reports each changed setting to the server's event log once, until it is turned off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class DeviceSettingsScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The device's settings provider as the observers query it: name/value rows of one table. */
    public static class SettingsTables extends ContentProvider {
        static final Map<String, String> SYSTEM = new ConcurrentHashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Settings.System.NAME, Settings.System.VALUE});
            if ("system".equals(uri.getPathSegments().get(0))) {
                for (Map.Entry<String, String> row : SYSTEM.entrySet()) {
                    cursor.addRow(new Object[] {row.getKey(), row.getValue()});
                }
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void settingsAreWrittenAndWatchedFromScripts() {
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("writesecuresetting -sys screen_off_timeout 60000"));
        assertEquals("60000", Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), "screen_off_timeout"));
        assertEquals(ScriptResult.OK, scripts.execute("writesecuresetting -sec lock_screen_owner_info x"));
        assertEquals("x", Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), "lock_screen_owner_info"));
        assertEquals(ScriptResult.NOT_EXECUTABLE, scripts.execute("writesecuresetting -sys screen_off_timeout"));

        Robolectric.setupContentProvider(SettingsTables.class, "settings");
        SettingsTables.SYSTEM.put("volume_ring", "5");
        final List<String> events = new ArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> { // the start posts its own entries too: keep the watch's
                    String text = message.getExtras().<EventLogMessage>getObject("message").getText();
                    if (String.valueOf(text).startsWith("URI:content://settings/")) events.add(text);
                });

        WatchSettingsCommand watch = agent.get(WatchSettingsCommand.class);
        assertEquals(ScriptResult.FAILED, watch.execute(new String[0]));
        assertEquals(ScriptResult.FAILED, watch.execute(new String[] {"maybe"}));
        assertEquals(ScriptResult.OK, watch.execute(new String[] {"ON"}));
        SettingsTables.SYSTEM.put("volume_ring", "7");
        SettingsTables.SYSTEM.put("volume_alarm", "3");
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://settings/system/volume_ring"), null);
        assertEquals(2, events.size());
        assertTrue(events.toString(), events.contains("URI:content://settings/system SETTING:volume_ring VALUE:7"));
        assertTrue(events.toString(), events.contains("URI:content://settings/system SETTING:volume_alarm VALUE:3"));

        // each change is reported once; after "off" nothing more is reported
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://settings/system/volume_ring"), null);
        assertEquals(2, events.size());
        assertEquals(ScriptResult.OK, watch.execute(new String[] {"off"}));
        SettingsTables.SYSTEM.put("volume_ring", "1");
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://settings/system/volume_ring"), null);
        assertEquals(2, events.size());
    }
}
