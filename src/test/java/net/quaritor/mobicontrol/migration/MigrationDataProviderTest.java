package net.quaritor.mobicontrol.migration;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The migration provider (the agent's tables and files for a newer agent) answers only callers
 * signed as the agent: an app with another signature is refused its tables.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationDataProviderTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aCallerWithAnotherSignatureIsRefused() {
        agent.get(app.messagebus.MessageBus.class); // the program is started
        Uri table = Uri.parse("content://net.quaritor.mobicontrol.migration/table/settings");
        SecurityException refused = assertThrows(SecurityException.class,
                () -> agent.application().getContentResolver().query(table, null, null, null, null));
        assertTrue(refused.getMessage(), refused.getMessage().contains("net.quaritor.mobicontrol.migration"));
    }
}
