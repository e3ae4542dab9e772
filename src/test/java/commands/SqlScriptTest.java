package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.database.DatabaseHelper;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.sqlite.RowCursor;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "__sql" through the script service: its arguments, joined by spaces, run as one statement on the
 * agent's database.
 */
@RunWith(RobolectricTestRunner.class)
public class SqlScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void sqlRunsTheStatementOnTheAgentDatabase() {
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("__sql CREATE TABLE sqltest (n INTEGER)"));
        assertEquals(ScriptResult.OK, scripts.execute("__sql INSERT INTO sqltest VALUES (7)"));
        assertEquals(ScriptResult.OK, scripts.execute("__sql SELECT n FROM sqltest"));

        RowCursor cursor = agent.get(DatabaseHelper.class).getQueryable().rawQuery("SELECT n FROM sqltest");
        try {
            assertTrue(cursor.moveToNext());
            assertEquals("7", cursor.getString(0));
        } finally {
            cursor.close();
        }
    }
}
