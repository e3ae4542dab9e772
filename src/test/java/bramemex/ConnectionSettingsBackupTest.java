package bramemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.util2.KeyValueStore;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.comm.handlers.DeviceConfigMessageTest.ServerConfigMsg;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The connection settings' backup: once the server's configuration has come after the check-in, the agent backs up
 * its connection settings under the server it is connected to; the server's script edits and wipes the backup
 * (connection_settings_backup).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsBackupTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theConnectionSettingsAreBackedUpAndTheServerEditsTheBackup() throws Exception {
        ConnectionSettingsStore backup = agent.get(ConnectionSettingsStore.class);
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServerCheckInTest.connect(agent, server).get();
            server.send(new ServerConfigMsg(new KeyValueStore()));
            server.receive(23, new ServerConfigMsg(null));
            ServerCheckInTest.await(() -> backup.getBackupIndex().isPresent());
            assertEquals(server.address(), backup.getBackupIndex().get());
        }

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("connection_settings_backup add Comm.Extra yes"));
        assertEquals("yes", backup.getAllSettings().get("Comm.Extra"));
        assertEquals(ScriptResult.OK, scripts.execute("connection_settings_backup delete Comm.Extra"));
        assertFalse(backup.getAllSettings().containsKey("Comm.Extra"));
        assertEquals(ScriptResult.FAILED, scripts.execute("connection_settings_backup add Comm.Extra"));
        assertEquals(ScriptResult.FAILED, scripts.execute("connection_settings_backup restore"));
        assertEquals(ScriptResult.OK, scripts.execute("connection_settings_backup wipe"));
        assertFalse(backup.getBackupIndex().isPresent());
    }
}
