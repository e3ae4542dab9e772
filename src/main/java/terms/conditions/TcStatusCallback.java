package terms.conditions;

public interface TcStatusCallback {
    /**
     * Called when the status request succeeds.
     */
    void onSuccess(String header, String body, String link);

    /**
     * Called when the status request fails.
     *
     * @param message a detail message
     */
    void onError(String message);
}
