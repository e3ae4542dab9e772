package net.quaritor.mobicontrol.ui.appcatalog;

/**
 * Told when a requested app catalog download has been fetched and synchronised.
 */
public interface OnDownloadCompleteListener {
    void downloadComplete();
}
