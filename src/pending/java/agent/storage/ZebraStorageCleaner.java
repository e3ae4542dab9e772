/*
 * External storage permission handler that submits a fixed storage file name to the
 * ZebraAssetProcessor after startup, when the MXMF ready message arrives, and on a grant. grant
 * submits the name only while the permission is not yet granted, then defers to the base grant.
 */
package agent.storage;

import javax.inject.Inject;

import app.pending.PendingActionManager;
import app.pending.StoragePermissionAction;

import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.messagebus.Subscriber;

import app.permissions.ExternalStoragePermissionBase;

import app.zebra.ZebraAssetProcessor;

@Subscriber
public class ZebraStorageCleaner extends ExternalStoragePermissionBase {

    private static final String storageFileName = "zebra_storage.xml";

    private final ZebraAssetProcessor fileStore;

    @Inject
    public ZebraStorageCleaner(
            PendingActionManager pendingActionManager,

            StoragePermissionAction storagePermissionAction,
            ZebraAssetProcessor assetProcessor) {

        super(pendingActionManager, storagePermissionAction);
        this.fileStore = assetProcessor;
    }

    private void deleteStorageFile() {

        fileStore.submitAsset(storageFileName);
    }

    @Override
    public void grant() {

        // The name is submitted before the base grant runs, and a grant made while the permission
        // is already granted does nothing.
        if (!isGranted()) {

            deleteStorageFile();
            super.grant();
        }
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
            @Subscription("net.quaritor.mobicontrol.ZEBRA_MXMF_READY")
    })
    public void onPostStartup() {

        deleteStorageFile();
    }
}
