/*
 * Holds the intent action strings for starting an eSIM error resolution and for downloading a
 * subscription with resolution.
 */
package app.esim;

public final class EsimResolutionActions {

    public static final String ACTION_START_RESOLUTION = "net.quaritor.mobicontrol.esim.ACTION_START_RESOLUTION";

    public static final String ACTION_DOWNLOAD_WITH_RESOLUTION = "net.quaritor.mobicontrol.esim.ACTION_DOWNLOAD_SUBSCRIPTION_WITH_RESOLUTION";

}
