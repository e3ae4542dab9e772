package net.quaritor.mobicontrol.sdcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.UserHandle;
import android.os.storage.StorageManager;

import app.script.RecordStore;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The volumes a script sees: "%removablesdcard%" is the mount point of the mounted removable SD
 * card, and names no card while none is there.
 */
@RunWith(RobolectricTestRunner.class)
public class RemovableSdCardMacroTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String record(String line) {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("record_start t\n" + line + "\nrecord_end t"));
        return agent.get(RecordStore.class).getRecordBlob("t");
    }

    @Test
    public void theRemovableCardsMountPointExpandsInScripts() {
        assertEquals("REMOVABLE_SDCARD_NOT_FOUND\n", record("%removablesdcard%"));

        File card = new File("/storage/1234-ABCD");
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        shadowOf(agent.get(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("public:179,1", card, "SD card", UserHandle.of(0), "mounted")
                        .setIsRemovable(true).build());
        assertEquals("/storage/1234-ABCD/\n", record("%removablesdcard%"));
    }
}
