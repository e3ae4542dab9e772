package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Map;

import app.settings.NativeSettingsStore;

import net.quaritor.mobicontrol.start.AgentStart;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A server script runs through the started program's script service: legacy lines go to the
 * commands bound under their keywords, a script with the js shebang goes to the JavaScript engine
 * with the "mobicontrol" API in scope.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptExecutionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void serverScriptsRunThroughTheScriptService() {
        ScriptService scripts = agent.get(ScriptService.class);
        Map<String, CommandRunner> commands = agent.injector().getInstance(
                Key.get(new TypeLiteral<Map<String, CommandRunner>>() { }, ScriptArgument.class));
        assertTrue(commands.containsKey("sleep"));
        assertTrue(commands.containsKey("rem"));

        // legacy script: comments and a zero sleep run; an unknown keyword fails the script
        assertEquals(ScriptResult.OK, scripts.execute("rem first line ; a comment\nsleep 0\r\nsleepex 0"));
        assertEquals(ScriptResult.FAILED, scripts.execute("sleep 0\nno_such_keyword 1"));

        // JavaScript: the engine evaluates the script with the mobicontrol root in scope
        ScriptResult js = scripts.execute("#!/usr/bin/env js\n'level ' + mobicontrol.apiLevel + ' ' + mobicontrol.apiVersion");
        assertEquals(ScriptResult.OK, js);
        assertEquals("level 11 1.10", js.getDescription());

        // an error thrown by the script fails it; host classes cannot be built by scripts
        ScriptResult thrown = scripts.execute("#!/usr/bin/env js\nthrow 'stopped here';");
        assertEquals(ScriptResult.FAILED, thrown);
        ScriptResult hidden = scripts.execute("#!/usr/bin/env js\nnew mobicontrol.Error();");
        assertEquals(ScriptResult.FAILED, hidden);
        assertTrue(hidden.getDescription(), hidden.getDescription().contains("cannot be called from a script"));
        // a .js source is JavaScript whatever its first line; a bad shebang line is not run
        ScriptRunOptions jsFile = new ScriptRunOptions.Builder().withSourceName("task.js").build();
        assertEquals(ScriptResult.OK, scripts.executeScript("var a = 1;", jsFile));
        assertEquals(ScriptResult.NOT_EXECUTABLE, scripts.executeScript("#!/usr/bin/env js x\n1", jsFile));
        // without it, that line is a legacy command that nothing handles
        assertEquals(ScriptResult.FAILED, scripts.execute("#!/usr/bin/env js x\n1"));
    }

    @Test
    public void recordBlocksAreKeptAndProvidersQueried() {
        ScriptService scripts = agent.get(ScriptService.class);
        RecordStore records = agent.get(RecordStore.class);

        // the lines between record_start and record_end of a label are stored under it, not run
        assertEquals(ScriptResult.OK, scripts.execute(
                "record_start cfg_1\nno_such_keyword a\nsecond line\nrecord_end cfg_1\nsleep 0"));
        assertEquals("no_such_keyword a\nsecond line\n", records.getRecordBlob("cfg_1"));
        assertEquals(ScriptResult.OK, scripts.execute("erase_record cfg_1"));
        assertEquals(null, records.getRecordBlob("cfg_1"));
        assertEquals(ScriptResult.FAILED, scripts.execute("erase_record cfg_1"));

        // writenativeprofstring keeps a native profile string; it needs exactly a key and a value
        assertEquals(ScriptResult.OK, scripts.execute("writenativeprofstring DeviceLabel \"Front desk\""));
        assertEquals("Front desk", agent.get(NativeSettingsStore.class).getString("DeviceLabel", null));
        assertEquals(ScriptResult.OK, scripts.execute("writenativeprofstring Lonely"));
        assertEquals(null, agent.get(NativeSettingsStore.class).getString("Lonely", null));

        // query_content_provider reads a provider's rows; a table needs an authority and a path
        Robolectric.setupContentProvider(ItemsProvider.class, "scripts.test.items");
        assertEquals(ScriptResult.OK, scripts.execute("query_content_provider -t scripts.test.items/items -c name"));
        assertEquals(ScriptResult.FAILED, scripts.execute("query_content_provider -t scripts.test.items"));
    }

    /** A provider with two rows, as an application on the device would offer. */
    public static class ItemsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"name"});
            cursor.addRow(new Object[]{"first"});
            cursor.addRow(new Object[]{"second"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
