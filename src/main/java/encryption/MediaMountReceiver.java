/*
 * Reacts to storage mount, unmount and scan-completed broadcasts relayed over the message bus. On
 * mount or scan finish, outside admin mode, it refreshes the known SD card paths, lets the
 * encryption policy update the storage matching the media path, reapplies the policy, and
 * publishes SUCCESS when the update reported pending encryption. On unmount of a known SD card
 * path it clears pending encryption notifications if the policy grants decrypt permission. The
 * path set is static, shared by all instances, and grows as removable volumes are found.
 */
package encryption;

import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageVolume;

import com.google.inject.Inject;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.broadcast.AbstractIntentReceiver;
import app.feature.FeatureException;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import policy.feature.ApplyResult;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.sdcard.StorageVolumeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED"),
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_UNMOUNTED"),
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED")
})
public class MediaMountReceiver extends AbstractIntentReceiver {

    // An exact match with this URI is handled as internal storage and is checked before the SD
    // card set.
    private static final String SD_CARD_URI = "file:///mnt/sdcard";

    // Static and mutable: paths added by addExternalSdCardPaths stay for the life of the process,
    // and the shown code never removes any.
    private static Set<String> KNOWN_SD_CARD_PATHS = new HashSet<>();

    static {
        // this list will be appended later in the code by observed external sd card locations
        KNOWN_SD_CARD_PATHS.add("file:///mnt/sdcard/external_sd");
        KNOWN_SD_CARD_PATHS.add("file:///mnt/extSdCard");
        KNOWN_SD_CARD_PATHS.add("file:///mnt/external_sd");
        KNOWN_SD_CARD_PATHS.add("file:///storage/extSdCard");
    }

    private static final Logger LOG = LoggerFactory.getLogger(MediaMountReceiver.class);

    private final StorageEncryptionPolicy encryptionHandler;
    private final AdminModeManager adminModeManager;
    private final MessageBus messageBus;
    private final StorageVolumeManager storageVolumeManager;

    @Inject
    public MediaMountReceiver(StorageEncryptionPolicy encryptionHandler, Context context, AdminModeManager adminModeManager, MessageBus messageBus, StorageVolumeManager storageVolumeManager) {
        super(context);
        this.encryptionHandler = encryptionHandler;
        this.adminModeManager = adminModeManager;
        this.messageBus = messageBus;
        this.storageVolumeManager = storageVolumeManager;
    }

    private void addExternalSdCardPaths() {
        for (StorageVolume volume : storageVolumeManager.getVolumes()) {
            if (storageVolumeManager.isRemovable(volume) && !storageVolumeManager.isPrimary(volume)) {
                File volumeDirectory = storageVolumeManager.getDirectory(volume);
                // A null or missing directory is skipped, so such volumes add nothing.
                if (volumeDirectory != null && volumeDirectory.exists() && volumeDirectory.isDirectory()) {
                    LOG.debug("Added EXTERNAL_SD_CARD_PATHS file://{} ", volumeDirectory.getPath());
                    KNOWN_SD_CARD_PATHS.add("file://" + volumeDirectory.getPath());
                }
            }
        }
    }

    @Override
    protected void handleIntent(Context context, Intent intent) {
        String mediaPath = intent.getDataString();
        LOG.warn("Intent Data: {}, mediaPath: {}", intent, mediaPath);

        // Mount and scan-finished events share one path.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
            // In admin mode nothing is updated or applied.
            if (!adminModeManager.isAdminMode()) {

                // Refreshing first lets a newly inserted card be recognised by the lookup below on
                // its first mount.
                addExternalSdCardPaths();
                encryptionHandler.isEncryptionPending();
                boolean pendingEncryption = false;
                // Stays null, and pendingEncryption false, when the path matches neither check;
                // the policy is still applied below.
                StorageType storageType = null;

                if (SD_CARD_URI.equals(mediaPath)) { // internal storage
                    pendingEncryption = encryptionHandler.updateInternalStorage();
                    storageType = StorageType.INTERNAL_MEMORY;
                } else if (KNOWN_SD_CARD_PATHS.contains(mediaPath)) { // external storage
                    pendingEncryption = encryptionHandler.updateExternalStorage(mediaPath);
                    storageType = StorageType.SD_CARD;
                }

                // apply runs on every non-admin mount, even for an unrecognised path; a
                // FeatureException is logged and does not stop the status step.
                try {
                    encryptionHandler.apply();
                } catch (FeatureException e) {
                    LOG.error("Error processing storage encryption feature", e);
                }

                LOG.debug("StorageType: {} Status: {}", storageType, pendingEncryption);

                // pendingEncryption only becomes true in a branch that also sets storageType, so
                // the message never carries a null type.
                if (pendingEncryption) {
                    MessageBundle message = new MessageBundle();
                    message.put("status", ApplyResult.SUCCESS);
                    message.put("storageType", storageType);
                    messageBus.sendMessage(new Message2("net.quaritor.mobicontrol.UPDATE_ENCRYPTION_STATUS", "", message));
                }
            }

            /*
             * If a known external storage is unmounted, clear the pending encryption notifications
             */
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {

            // Both conditions must hold: the path is a known SD card location and the policy
            // reports decrypt permission.
            if (KNOWN_SD_CARD_PATHS.contains(mediaPath) && encryptionHandler.hasDecryptPermission()) {
                encryptionHandler.getPolicyEnforcer().clearEncryptionNotifications();
                LOG.warn("External storage unmounted, clearing pending notification ..");
            }
        }
    }
}
