package net.quaritor.ssl;

import java.security.cert.X509Certificate;

/**
 * Asks the user whether to trust a server whose certificate chain failed the checks.
 */
public interface TrustDialogManager {

    void displayDialog(CertVerifier certVerifier, X509Certificate[] chain, String host,
                       TrustDialogActionListener trustDialogActionListener);
}
