package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import encryption.EncryptionAction;
import encryption.EncryptionSettings;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * The storage is mounted while the agent's request to encrypt it stands (a Samsung device owner,
 * __setencryption): the media mount broadcast, through BroadcastService, reaches the encryption
 * module's MediaMountReceiver, which reapplies the encryption policy and reports the storage's
 * encryption status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class MediaMountEncryptionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aMountedStorageReappliesTheEncryptionPolicy() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__setencryption 1 0"));
        EncryptionSettings settings = agent.get(EncryptionSettings.class);
        for (int i = 0; i < 400 && settings.getInternalCommand() != EncryptionAction.ENCRYPT; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(EncryptionAction.ENCRYPT, settings.getInternalCommand());

        List<Object> reported = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.UPDATE_ENCRYPTION_STATUS",
                message -> reported.add(message.getPayload().get("storageType")));
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/sdcard"));
        Robolectric.buildService(BroadcastService.class).create().get()
                .onHandleWork(new Intent().putExtra(BroadcastService.DATA_INTENT, mounted));
        for (int i = 0; i < 400 && !List.of(StorageType.INTERNAL_MEMORY).equals(reported); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(List.of(StorageType.INTERNAL_MEMORY), reported);
    }
}
