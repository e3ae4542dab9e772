package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.DirectoryProvider;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "request_folder_access PATH" from a server script: the Android/data folder of the external
 * storage asks the user for access with its pending action (once); a folder that can't be read
 * fails and asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestFolderAccessTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void requestFolderAccessAddsTheFolderPendingAction() {
        ScriptService scripts = agent.get(ScriptService.class);
        PendingActionManager pendingActions = agent.get(PendingActionManager.class);
        File data = new File(agent.get(DirectoryProvider.class).getExternalStorageRoot(), "Android/data");
        assertTrue(data.isDirectory() || data.mkdirs());

        assertEquals(ScriptResult.FAILED, scripts.execute("request_folder_access " + data.getAbsolutePath() + "/missing"));
        assertTrue(pendingActions.getAllActions2().isEmpty());

        assertEquals(ScriptResult.OK, scripts.execute("request_folder_access " + data.getAbsolutePath()));
        assertEquals(ScriptResult.OK, scripts.execute("request_folder_access " + data.getAbsolutePath()));
        List<PendingAction> actions = pendingActions.getAllActions2();
        assertEquals(1, actions.size());
        assertEquals(PendingActionType.ANDROID_DATA_FOLDER_PERMISSION_GRANT, actions.get(0).getType());
    }
}
