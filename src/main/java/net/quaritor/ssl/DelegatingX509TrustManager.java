/*
 * Adapts DelegatingTrustChecker to the standard X509TrustManager interface for a single host fixed
 * at construction. checkServerTrusted rejects empty chains, then runs the checker. If the checker
 * reports a failure, it builds one exception naming the leaf's issuer and subject, passes it to
 * every registered ConnectionListener along with the chain, auth type and host, and then throws
 * it. Client chains are not checked, and no accepted issuers are advertised.
 */
package net.quaritor.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.ConnectionListener;

/**
 * Trust manager that delegates validation of server certificate chains to {@link DelegatingTrustChecker}
 * and notifies the connection handlers when a chain is not trusted.
 */
public class DelegatingX509TrustManager implements X509TrustManager {

    private static final X509Certificate[] EMPTY_X509CERTIFICATE_ARRAY = new X509Certificate[0];
    private final DelegatingTrustChecker delegatingTrustChecker;
    /**
     * The set is iterated on every failure, so listeners added to it later are notified too.
     */
    private final Set<ConnectionListener> connectionHandlers;
    private final String hostName;
    private final static Logger LOGGER = LoggerFactory.getLogger(DelegatingX509TrustManager.class);


    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
    }

    public DelegatingX509TrustManager(final DelegatingTrustChecker delegatingTrustChecker,
                                      final String hostName,
                                      final Set<ConnectionListener> connectionHandlers) {
        this.delegatingTrustChecker = delegatingTrustChecker;
        this.hostName = hostName;
        this.connectionHandlers = connectionHandlers;
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // Rejecting an empty chain here keeps chain[0] valid both in the message below and inside
        // the checker.
        if (chain.length == 0) {
            throw new CertificateException("Empty certificate chain was received from server");
        }
        if (!isChainTrusted(chain, authType)) {
            final CertificateException e = new CertificateException(
                    "Certificate with Issuer: " + chain[0].getIssuerX500Principal().getName() + " and "
                            + "Subj: " + chain[0].getSubjectX500Principal().getName()
                            + " is not trusted");
            // Listeners are notified before the throw, so each sees the same exception instance
            // that the TLS layer receives.
            for (final ConnectionListener handler : connectionHandlers) {
                handler.onCertificateError(e, chain, authType, hostName);
            }
            throw e;
        } else {
            LOGGER.info("Certificate Verified, allowing connection");
        }
    }

    /**
     * Only CertificateException is caught and turned into false; the checker's original message is
     * logged but not passed on to listeners.
     */
    private boolean isChainTrusted(final X509Certificate[] chain, final String authType) {
        boolean result = false;
        try {
            delegatingTrustChecker.checkServerTrusted(chain, authType, hostName);
            result = true;
        } catch (CertificateException e) {
            LOGGER.error("unable to verify certificate", e);
        }

        return result;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns a copy, so callers cannot share the static array.
        return EMPTY_X509CERTIFICATE_ARRAY.clone();
    }


    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static final class Companion {
        private Companion() {

        }
    }

    public static final Companion Companion = new Companion();
}
