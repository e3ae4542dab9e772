/*
 * Thin wrapper that maps each scanner action one-to-one onto the injected call controller.
 */
package enrollment2;

import com.google.inject.Inject;

import barcode.BarcodeHandler;

import app.agent2.CallController;

public class ScannerController {
    private final CallController scannerService;

    @Inject
    public ScannerController(CallController callController) {
        this.scannerService = callController;
    }

    public void startScanner() {
        // Starting maps to release, while resumeScanner maps to start; callers elsewhere restart
        // the scanner by pausing and then resuming.
        this.scannerService.release();
    }

    public void pauseScanner() {
        this.scannerService.pause();
    }

    public boolean isScanning() {
        return this.scannerService.isServiceActive();
    }

    public void setScanListener(BarcodeHandler barcodeHandler) {
        this.scannerService.setCallConfig(barcodeHandler);
    }

    public void resumeScanner() {
        this.scannerService.start();
    }

    public void stopScanner() {
        this.scannerService.stop();
    }
}
