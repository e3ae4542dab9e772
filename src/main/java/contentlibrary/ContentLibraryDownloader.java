/*
 * Drives one content library download at a time. startDownload checks the DS connection and
 * reports a failure at once if it is down; otherwise it releases any earlier item, marks the new
 * one as downloading and sends a ContentInfoMsg request. Later blocks, failures and the
 * device-ready bus event are relayed to the callback saved by the last connected startDownload.
 * currentPath, callback and currentItem are shared by all methods, but only startDownload and
 * stopDownload are synchronized.
 */
package contentlibrary;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import comm.messages.CommMessageSender;
import comm.messages.ContentInfoMsg;

import kotlin.collections.CollectionsKt;

import com.google.gson.JsonObject;

import app.content.ContentDownloadManager;
import app.content.ContentItem;

import communication.ConnectionController;

import net.quaritor.mobicontrol.InjectorAccess;

@Subscriber
public final class ContentLibraryDownloader {
    private static final String DS_NOT_CONNECTED_REASON = "ds_not_connected";
    private static final int DS_NOT_CONNECTED_CODE = 100100;
    /**
     * Set only by a startDownload call made while connected; onDeviceReady skips its call while
     * this is still null.
     */
    private ContentLibraryCallback callback;

    /**
     * Path sent along with each block; onBlockReceived drops blocks while it is null.
     */
    private String currentPath;

    /**
     * Item held by the download manager between startDownload and stopDownload; null when nothing
     * is held.
     */
    private ContentItem currentItem;

    public static final Companion COMPANION = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(ContentLibraryDownloader.class);
    private final ContentDownloadManager downloadManager;
    private final CommMessageSender commMessageSender;
    private final ConnectionController communicationManager;

    @Inject
    public ContentLibraryDownloader(ContentDownloadManager downloadManager, CommMessageSender commMessageSender, ConnectionController communicationManager) {
        this.downloadManager = downloadManager;
        this.commMessageSender = commMessageSender;
        this.communicationManager = communicationManager;
    }

    /**
     * Runs on the device-ready message bus event and tells the current client that the DS is
     * connected; a failing callback is only logged.
     */
    @Subscriptions({@Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")})
    public void onDeviceReady() {
        if (callback == null) {
            return;
        }
        try {
            callback.onDsConnected();
        } catch (ContentLibraryException e) {
            LOG.error("Exception while calling onDsConnected", e);
        }
    }

    /**
     * type carries the file id, as the log text shows; a callback error is logged here rather than
     * thrown.
     */
    public void onDownloadFailed(int type, String message) {
        try {
            LOG.debug("Download failed fileId: " + type + ", error: " + message);
            callback.onFailure(type, message);
        } catch (ContentLibraryException e) {
            LOG.error("Exception while sending error to external client", e);
        }
    }

    /**
     * Blocks are forwarded with the path saved by startDownload; a callback failure propagates to
     * the caller.
     */
    public void onBlockReceived(long offset, byte[] block, int fileSize, boolean eof) throws ContentLibraryException {
        String path = currentPath;
        if (path != null) {
            callback.onFileBlockReceived(path, offset, block, fileSize, eof);
        }
    }

    public synchronized void startDownload(String path, ContentItem contentInfoItem, ContentLibraryCallback callbackPassThrough) throws ContentLibraryException {
        LOG.debug("Get request for file download. path: " + path);
        if (!communicationManager.isConnected()) {
            // if DS is disconnected, we tell client immediately that download failed
            LOG.debug("DS not connected");
            // The failure message is a JSON object with one property, {"ds_not_connected":100100},
            // and the file id goes in the type argument. Nothing is stored on this path, so any
            // earlier path, callback and item stay in place.
            JsonObject deviceSnapshot = new JsonObject();
            deviceSnapshot.addProperty(DS_NOT_CONNECTED_REASON, DS_NOT_CONNECTED_CODE);
            int propertyInt = contentInfoItem.getFileId();
            String json = deviceSnapshot.toString();
            callbackPassThrough.onFailure(propertyInt, json);
            return;
        }
        this.currentPath = path;
        this.callback = callbackPassThrough;
        // stopDownload runs after the new path and callback are saved but before currentItem is
        // replaced, so it releases the previous item, not the new one.
        stopDownload();
        this.currentItem = contentInfoItem;
        downloadManager.setDownloading(contentInfoItem, true);

        // A fresh message from the injector carries only this one item, with the request flag set,
        // and is then sent through commMessageSender.
        ContentInfoMsg contentInfoMsg = InjectorAccess.getInjector().getInstance(ContentInfoMsg.class);
        contentInfoMsg.setContents(CollectionsKt.listOf(contentInfoItem));
        contentInfoMsg.setRequestFlag();
        commMessageSender.send(contentInfoMsg);
    }

    /**
     * Releases the held item from the download manager and clears it; when no item is held it does
     * nothing, so repeated calls are harmless.
     */
    public synchronized void stopDownload() {
        ContentItem contentItem = this.currentItem;
        if (contentItem != null) {
            LOG.debug("Download stop fileId: " + contentItem.getFileId());
            downloadManager.releaseItem(contentItem);
            this.currentItem = null;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
