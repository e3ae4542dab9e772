/*
 * Forwards lifecycle and configuration calls to an optionally injected scanner manager, but only
 * when that manager exists and reports itself active. Otherwise each call just logs and does
 * nothing. A second optional manager is consulted only by isBlocked. Both fields stay null when no
 * binding is present.
 */
package app.agent2;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import barcode.BarcodeHandler;
import barcode.ScannerManager;

@Singleton
public class CallController {

    @Inject
    private static final Logger LOG = LoggerFactory.getLogger(CallController.class);
    private ScannerManager voiceCallService;
    private ScannerManager secondaryService;

    public void release() {
        LOG.debug("Call");

        if (isServiceActive()) {
            this.voiceCallService.release();
        }
    }

    public void setCallConfig(BarcodeHandler config) {
        LOG.debug("Call");

        if (isServiceActive()) {
            this.voiceCallService.setConfig(config);
        }
    }

    public void pause() {
        LOG.debug("Call");

        if (isServiceActive()) {
            this.voiceCallService.pause();
        }
    }

    public boolean isBlocked() {
        // True only when the secondary manager exists and is active while the voice call manager
        // reports that it is not configured.
        return this.secondaryService != null && this.secondaryService.isActive() && !this.voiceCallService.isConfigured();
    }

    /**
     * Guard used by every forwarding method; it is false when no manager was injected.
     */
    public boolean isServiceActive() {
        return this.voiceCallService != null && this.voiceCallService.isActive();
    }

    /**
     * With optional injection the field stays null when no binding exists, and isBlocked then
     * returns false.
     */
    @Inject(optional = true)
    public void setSecondaryService(ScannerManager service) {
        this.secondaryService = service;
    }

    @Inject(optional = true)
    public void setVoiceCallService(ScannerManager service) {
        this.voiceCallService = service;
    }

    public void start() {
        LOG.debug("Call");

        if (isServiceActive()) {
            this.voiceCallService.start();
        }
    }

    public void stop() {
        LOG.debug("Call");

        if (isServiceActive()) {
            this.voiceCallService.stop();
        }
    }

}
