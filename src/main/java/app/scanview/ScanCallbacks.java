package app.scanview;

import ui.applystatus.ApplyView;

/**
 * The MobiScan kickoff screen as its controller (app.scan.EnrollmentScanController) sees it (written
 * from their calls): the kickoff list, and the password step of an encrypted barcode set.
 */
public interface ScanCallbacks extends ApplyView {
    /** The session's barcodes were decoded: their configuration can be applied. */
    void decryptionDone();

    /** The password did not decode the session's barcodes. */
    void decryptionFailed();

    /** The session's barcodes are encrypted: the user is asked for the password. */
    void requestPassword();
}
