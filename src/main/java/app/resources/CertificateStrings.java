package app.resources;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the certificate installer's pending action and messages to the server, by
 * the names their callers use.
 */
public final class CertificateStrings {
    /** The pending action that waits for the user to install queued certificates. */
    public static final int pendingInstallTitle = R.string.pending_certificate_install_title;
    public static final int pendingInstallDescription = R.string.pending_certificate_install_details;
    /** %1$s: the reason. */
    public static final int installErrorFormat = R.string.certificate_install_fail;
    public static final int invalidCertificateData = R.string.invalid_certificate_data;

    private CertificateStrings() {
    }
}
