/*
 * Implements X509TrustManager so that the client and server checks both return without inspecting
 * the chain or auth type, and no accepted issuers are reported.
 */
package net.quaritor.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// This is a "trust everything" trust manager
public final class PermissiveTrustManager implements X509TrustManager {


    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array, not null.
        return new X509Certificate[0];
    }
}
