/*
 * Receives activate and remove requests, each identified by an eSIM activation code.
 */
package app.esim;

public interface ESimActionSink {
    void onActivate(String activationCode, boolean switchAfterDownload);

    void onRemove(String activationCode);
}
