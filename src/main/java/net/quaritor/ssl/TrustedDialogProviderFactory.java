package net.quaritor.ssl;

import android.app.Activity;
import android.app.Dialog;

import com.google.inject.Provider;

import java.security.cert.X509Certificate;

/**
 * Gives the dialog that fits a certificate failure: one to set the date for a certificate out of
 * its validity period, otherwise one that asks to trust the server.
 */
public interface TrustedDialogProviderFactory {

    Provider<Dialog> createProvider(X509Certificate[] chain, String host, TrustDialogActionListener trustDialogActionListener,
                                    CertificateValidationErrorType type, Activity activity);
}
