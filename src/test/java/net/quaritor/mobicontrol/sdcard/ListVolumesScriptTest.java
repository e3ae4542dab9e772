package net.quaritor.mobicontrol.sdcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.UserHandle;
import android.os.storage.StorageManager;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;

import ds.message.EventLogMessage;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * "list_volumes" on the platform-signed agent (its mount module, PlusMountModule): the device's volumes go to
 * the server's event log as one custom message, each numbered, with its mount point, removable or not, and state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class ListVolumesScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theVolumesReachTheEventLog() throws Exception {
        List<String> entries = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            String text = message.getExtras().<EventLogMessage>getObject("message").getText();
            if (String.valueOf(text).startsWith("1:")) {
                entries.add(text);
            }
        });

        // a removable SD card, mounted
        File card = new File("/storage/1234-ABCD");
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        ShadowEnvironment.setExternalStorageState(card, "mounted");
        shadowOf(agent.get(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("public:179,1", card, "SD card", UserHandle.of(0), "mounted").setIsRemovable(true).build());

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("list_volumes"));
        ServerCheckInTest.await(() -> !entries.isEmpty());
        assertEquals("1:/storage/1234-ABCD,R,mounted ", entries.get(0));
    }
}
