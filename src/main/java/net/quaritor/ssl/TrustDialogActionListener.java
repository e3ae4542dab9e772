package net.quaritor.ssl;

import java.security.cert.X509Certificate;

/**
 * What happens when the user answers the dialog that asks whether to trust a server's
 * certificate.
 */
public interface TrustDialogActionListener {

    void onClickYes(X509Certificate cert);

    void onClickNo();
}
