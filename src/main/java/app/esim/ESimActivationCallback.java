package app.esim;

/**
 * Callback that reports an activation result for a code and its switch-after-download flag.
 */
public interface ESimActivationCallback {
    void onActivationResult(String activationCode, boolean switchAfterDownload);
}
