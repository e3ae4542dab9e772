package net.quaritor.ssl;

import com.google.inject.ImplementedBy;

import java.security.cert.X509Certificate;

/**
 * Asks the user whether to trust a server whose certificate chain failed the checks.
 * Nothing binds it otherwise: the agent has the one implementation.
 */
@ImplementedBy(AndroidTrustDialogManager.class)
public interface TrustDialogManager {

    void displayDialog(CertVerifier certVerifier, X509Certificate[] chain, String host,
                       TrustDialogActionListener trustDialogActionListener);
}
