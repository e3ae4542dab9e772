package net.quaritor.mobicontrol.sdcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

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
 * card, and names no card while none is there or the card is mounted read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class RemovableSdCardMacroTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String record(String line) {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("record_start t\n" + line + "\nrecord_end t"));
        return agent.get(RecordStore.class).getRecordBlob("t");
    }

    private static StorageVolume card(File path, String state) {
        return new StorageVolumeBuilder("public:179,1", path, "SD card", UserHandle.of(0), state).setIsRemovable(true).build();
    }

    @Test
    public void theRemovableCardsMountPointExpandsInScripts() {
        assertEquals("REMOVABLE_SDCARD_NOT_FOUND\n", record("%removablesdcard%"));

        File card = new File("/storage/1234-ABCD");
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        StorageManager storage = agent.get(StorageManager.class);
        // Only a card mounted for writing counts: one mounted read-only (its write-protect switch) is not named.
        shadowOf(storage).addStorageVolume(card(card, "mounted_ro"));
        assertEquals("REMOVABLE_SDCARD_NOT_FOUND\n", record("%removablesdcard%"));

        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(card(card, "mounted"));
        assertEquals("/storage/1234-ABCD/\n", record("%removablesdcard%"));
    }
}
