/*
 * Hardware-scanner variant of BaseScanController that reports ScanMode.SCANNER and maps screen
 * lifecycle and scan steps onto the shared call controller: attaching starts it, resuming stops
 * it, and stop, pause and reset calls forward directly.
 */
package app.scan;

import android.app.Activity;

import com.google.inject.Inject;

import app.agent2.CallController;

import barcode.BarcodeHandler;

import eventlog.EventLogger;

import net.quaritor.mobiscan.ui.camera.CameraActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scanmode.ScanMode;

import config.ConfigStore;

import mobiscan.MobiscanManager;

public class BarcodeScanController extends BaseScanController {
    private static final Logger logger = LoggerFactory.getLogger(BarcodeScanController.class);

    @Inject
    public BarcodeScanController(MobiscanManager mobiscanManager, CallController hardwareManager,
                                 ConfigStore configStore, EventLogger eventJournal) {
        super(mobiscanManager, hardwareManager, configStore, eventJournal);
    }

    @Override
    public boolean isHardwareAvailable() {
        return hardwareManager.isServiceActive();
    }

    public void stopScan() {
        hardwareManager.release();
    }

    public void pauseScan() {
        hardwareManager.pause();
    }

    // launch the camera activity
    public void launchCamera(Activity activity) {
        // Starts CameraActivity with the current session id and the return_asap flag.
        launchActivity(activity, CameraActivity.class);
    }

    public void handleScanResult(BarcodeHandler handler) {
        hardwareManager.setCallConfig(handler);
    }

    public void resetScanner() {
        hardwareManager.start();
    }

    public void readFirstId() {
        // Only stops the hardware; no id is read here.
        getHardwareManager().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base resume, which does nothing.
        hardwareManager.stop();
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Starts the hardware after the activity is stored.
        hardwareManager.start();
        logger.debug("Call");
    }

    @Override
    protected ScanMode getScannerMode() {
        return ScanMode.SCANNER;
    }
}
