package session;

/**
 * Hears how a MobiScan session's decoding went (written from its one implementation,
 * app.scan.EnrollmentScanController.SessionListener, and app.mobiscan.MobiscanManager.beginSession).
 */
public interface SessionCallback {
    void onSessionCreated(String sessionId);

    /** The session's barcodes were decoded; its configuration is stored. */
    void onSessionStarted(String sessionId);

    void onSessionFailed(String sessionId, Throwable error);
}
