/*
 * Exposes scan storage, the antivirus enable flag, the SD card root and an external-storage access
 * check to the scanners. updateLastScanDetails stamps the end of a scan and derives its duration
 * from the start time saved earlier, so setLastScanStartTime must be called first.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import strings.StringKey;

import java.util.Date;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigStorage;
import net.quaritor.mobicontrol.shield.antivirus.ExternalStorageAccessVerifier;

public class ScanStorageHelper {

    private final PathProvider environment;
    private final AntivirusConfigStorage antivirusConfigStorage;
    private final ScanStorage scanStorage;
    private final ExternalStorageAccessVerifier externalStorageAccessVerifier;

    @Inject
    public ScanStorageHelper(PathProvider environment, AntivirusConfigStorage antivirusConfigStorage,
                             ScanStorage scanStorage, ExternalStorageAccessVerifier externalStorageAccessVerifier) {
        this.environment = environment;
        this.antivirusConfigStorage = antivirusConfigStorage;
        this.scanStorage = scanStorage;
        this.externalStorageAccessVerifier = externalStorageAccessVerifier;
    }

    public void checkAndReport() {
        externalStorageAccessVerifier.checkAndReport(false, StringKey.ANTIVIRUS_SCAN_ERROR);
    }

    String getExternalStorageDirectory() {
        return environment.getSdcardRoot();
    }

    boolean isAntivirusEnabled() {
        return antivirusConfigStorage.isAntivirusEnabled();
    }

    public void saveAntivirusVersion(String avEngineVersion) {
        scanStorage.saveAntivirusVersion(avEngineVersion);
    }

    public void setLastScanStartTime(long lastScanStartTime) {
        scanStorage.setLastScanStartTime(lastScanStartTime);
    }

    /**
     * Duration is now minus the stored start time. For example, a start time of 1,000 ms and a
     * current time of 4,500 ms store 3,500 ms. If no start time was saved, the start reads as 0
     * and the duration equals the full current timestamp.
     */
    public void updateLastScanDetails(long totalMalwares) {
        final Date currentDate = new Date();
        scanStorage.updateLastScanDate(currentDate);
        scanStorage.setLastScanInfectedItemsCount(totalMalwares);
        scanStorage.setLastScanDuration(currentDate.getTime()
                - scanStorage.getLastScanStartTime());
    }
}
