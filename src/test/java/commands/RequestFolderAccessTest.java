package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.DirectoryProvider;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * "request_folder_access PATH" from a server script: the Android/data folder of the external
 * storage asks the user for access with its pending action (once); a folder that can't be read
 * fails and asks nothing. Opened from the pending actions screen, the action asks the system's folder
 * picker for that folder; the folder the user grants is kept, and the action goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PersistedUriGrantShadow.class)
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

        ActivityController<PendingActionActivity> controller = Robolectric.buildActivity(PendingActionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = controller.get().findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        Uri folder = picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        assertEquals("primary:Android/data", DocumentsContract.getTreeDocumentId(folder));
        assertEquals(1, pendingActions.getAllActions2().size());

        controller.pause();
        Uri granted = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Android/data");
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(granted)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        List<UriPermission> kept = agent.application().getContentResolver().getPersistedUriPermissions();
        assertEquals(1, kept.size());
        assertEquals(granted, kept.get(0).getUri());
        assertTrue(pendingActions.getAllActions2().isEmpty());
    }

    @Test
    public void aFolderThatHoldsFilesCanBeRequested() throws Exception {
        File data = new File(agent.get(DirectoryProvider.class).getExternalStorageRoot(), "Android/data");
        assertTrue(data.isDirectory() || data.mkdirs());
        assertTrue(new File(data, "notes.txt").createNewFile());

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("request_folder_access " + data.getAbsolutePath()));
        assertEquals(1, agent.get(PendingActionManager.class).getAllActions2().size());
    }
}
