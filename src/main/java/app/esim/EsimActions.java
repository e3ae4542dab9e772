/*
 * Holds the intent action strings for downloading and for deleting an eSIM subscription.
 */
package app.esim;

public final class EsimActions {
    public static final String ACTION_DOWNLOAD_SUBSCRIPTION = "net.quaritor.mobicontrol.esim.ACTION_DOWNLOAD_SUBSCRIPTION";
    public static final String ACTION_DELETE_SUBSCRIPTION = "net.quaritor.mobicontrol.esim.ACTION_DELETE_SUBSCRIPTION";
}
