package net.quaritor.mobicontrol.shield.scan;

import net.quaritor.mobicontrol.shield.antivirus.ScanResults;

/**
 * Follows one scan: its start, its progress and its results.
 */
public interface ScanListener {

    enum ScanProgressEventType {
        SCAN_SCANNING_INSTALLED_APPS,
        SCAN_SCANNING_FILES,
        SCAN_CANCELED
    }

    void onScanStart();

    void onProgressUpdate(ScanProgressEventType eventType, String data);

    void onScanComplete(ScanResults results);
}
