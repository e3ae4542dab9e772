/*
 * Checks a server certificate chain in up to three stages. First, the configured trust store is
 * tried, and the platform default store is the fallback when the settings allow it. Second, the
 * hostname or IP is matched against the leaf certificate. Third, when the settings' isLenient flag
 * is true, the chain is cut down to a trusted root, and its basic constraints, leaf extended key
 * usage, signature algorithms and public key strength are checked. The system trust manager is
 * built once in the constructor. The trust-store manager is rebuilt on every checkServerTrusted
 * call and stored in a field that hasCerts and getX509TrustManager read afterwards.
 */
package net.quaritor.ssl;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.KeyStoreConfig;

import app.arrays.ArgumentsUtils;
import kotlin.collections.IndexedValue;
import collections.CollectionUtils;
import kotlin.collections.CollectionsKt;

/**
 * Validates server certificate chains in following steps :
 * <p>
 * <ul>
 *     <li>Step1: Verify certificate against keyStore; if that fails and it is allowed, verify it against the trust store provided by the OS</li>
 *     <li>Step2: Verify  hostname/ip with  certificate</li>
 *     <li>Step3: When enabled, check basic constraints, extended key usage, signing algorithms and public keys of the chain</li>
 *
 * </ul>
 * </p>
 */
public final class DelegatingTrustChecker {

    /** Standard Constructor */
    @Inject
    public DelegatingTrustChecker(final KeyStoreConfig tlsSettingsProvider,
                                  final DefaultHostnameVerifier hostnameVerifier) {
        this.tlsSettingsProvider = tlsSettingsProvider;
        this.hostnameVerifier = hostnameVerifier;
        // Built once from the platform default store and reused for every fallback check; it may
        // be null if the factory could not be created.
        this.systemX509TrustManager = setupTrustManager(false);
    }

    private final static Logger LOGGER = LoggerFactory.getLogger(DelegatingTrustChecker.class);
    private final X509TrustManager systemX509TrustManager;
    /**
     * Not final, because checkServerTrusted replaces it on each call; between calls it holds the
     * manager built for the most recent check.
     */
    private X509TrustManager x509TrustManager;
    private final DefaultHostnameVerifier hostnameVerifier;
    private final KeyStoreConfig tlsSettingsProvider;

    /**
     * Compared only against the leaf's extended key usage list in hasRequiredExtendedKeyUsage.
     */
    private static final String EKU_SERVER_AUTHENTICATION = "1.3.6.1.5.5.7.3.1";

    // ECDSA signature algorithm OIDs
    private static final String SIGNATURE_ALGORITHM_ECDSA_SHA256 = "1.2.840.10045.4.3.2";
    private static final String SIGNATURE_ALGORITHM_ECDSA_SHA384 = "1.2.840.10045.4.3.3";
    private static final String SIGNATURE_ALGORITHM_ECDSA_SHA512 = "1.2.840.10045.4.3.4";

    // RSA signature algorithm OIDs
    private static final String SIGNATURE_ALGORITHM_SHA256RSA = "1.2.840.113549.1.1.11";
    private static final String SIGNATURE_ALGORITHM_SHA384RSA = "1.2.840.113549.1.1.12";
    private static final String SIGNATURE_ALGORITHM_SHA512RSA = "1.2.840.113549.1.1.13";

    /**
     * Allow-list of signature algorithm OIDs; hasNonCompliantSigningAlgorithm rejects any
     * certificate whose getSigAlgOID is not in this set.
     */
    private static final Set<String> CC_COMPLIANT_ALGORITHMS = CollectionUtils.setOf(
            SIGNATURE_ALGORITHM_ECDSA_SHA256,
            SIGNATURE_ALGORITHM_ECDSA_SHA384,
            SIGNATURE_ALGORITHM_ECDSA_SHA512,
            SIGNATURE_ALGORITHM_SHA256RSA,
            SIGNATURE_ALGORITHM_SHA384RSA,
            SIGNATURE_ALGORITHM_SHA512RSA);

    /**
     * Step 2:
     * This step allows us to verify host name/ip against certificate.
     * On failure we throw exceptions
     */
    private void secondStepVerification(final X509Certificate[] chain, final String hostName) throws
            SSLException {
        // Only the leaf is checked. An empty chain would throw here, but
        // DelegatingX509TrustManager rejects empty chains before calling in.
        final X509Certificate certificate = chain[0];
        hostnameVerifier.verifyHostNameOrIp(hostName, certificate);
    }

    /**
     * SneakyThrows lets the CertificateParsingException from getExtendedKeyUsage escape unchecked.
     */
    @SneakyThrows
    private boolean hasRequiredExtendedKeyUsage(final X509Certificate[] chain) {
        final List<String> ekuList = chain[0].getExtendedKeyUsage();
        // getExtendedKeyUsage returns null when the extension is absent, and that counts as
        // lacking server authentication.
        if (ekuList != null) {
            return ekuList.contains(EKU_SERVER_AUTHENTICATION);
        }
        return false;
    }

    private boolean validateBasicConstraints(final X509Certificate[] chain) {
        // Skip first (non-CA) element of chain
        for (final IndexedValue<X509Certificate> indexedCert : CollectionsKt.withIndex(ArgumentsUtils.drop(chain, 1))) {
            // getBasicConstraints returns the path length for a CA and -1 for a non-CA. For
            // example, with fullChain [leaf, inter, root], inter has index 0 and passes if it is
            // any CA, while root has index 1 and needs a path length of at least 1.
            if (indexedCert.getValue().getBasicConstraints() < indexedCert.getIndex()) {
                return false;
            }
        }
        return true;
    }

    // Returns the chain up to the first certificate that is either a trusted root
    // itself or issued by a trusted root; in the latter case the trusted root is
    // appended to the returned chain.
    @SneakyThrows
    private X509Certificate[] trimChainToAndIncludeTrustedRoot(final X509Certificate[] certChain,
                                                               final X509Certificate[] trustedRoots) {
        // The certificates are walked from the leaf upwards, so the result always starts with the
        // leaf and keeps the server's order.
        final List<X509Certificate> relevantCerts = new ArrayList<>();
        for (final X509Certificate cert : certChain) {
            relevantCerts.add(cert);

            X509Certificate trustedRootOfTrust = null;
            for (final X509Certificate rootCert : trustedRoots) {
                // A certificate matches a root either by being that root (same subject) or by
                // being issued by it (issuer equals the root's subject). Only distinguished names
                // are compared, not signatures.
                if (Intrinsics.areEqual(rootCert.getSubjectX500Principal(),
                        cert.getSubjectX500Principal())
                        || Intrinsics.areEqual(rootCert.getSubjectX500Principal(),
                        cert.getIssuerX500Principal())) {
                    trustedRootOfTrust = rootCert;
                    break;
                }
            }

            // Example: for chain [leaf, inter] where inter is issued by trusted root R, the leaf
            // does not match, inter matches through its issuer, and [leaf, inter, R] is returned.
            if (trustedRootOfTrust != null) {
                // Don't duplicate the root to satisfy the chain check and the basic constraint check
                if (!Intrinsics.areEqual(trustedRootOfTrust.getSubjectX500Principal(),
                        cert.getSubjectX500Principal())) {
                    relevantCerts.add(trustedRootOfTrust);
                }

                // Any certificates after the first match are dropped from the result.
                return relevantCerts.toArray(new X509Certificate[0]);
            }
        }

        // Reached when no certificate matches any root, including when trustedRoots is empty.
        throw new CertificateException("Root of trust not found during trimming!");
    }

    // Compliant certificates:
    // * Use an RSA key of at least 2048 bits or an EC key on the prime256v1 curve
    // * Are signed using one of the following algorithm and hash combinations:
    //   * RSA with SHA256, SHA384 or SHA512
    //   * ECDSA with SHA256, SHA384 or SHA512
    private boolean hasNonCompliantSigningAlgorithm(final X509Certificate[] chain) {
        // Returns on the first offending certificate, so at most one bad OID is logged.
        for (final X509Certificate cert : chain) {
            String sigAlg = cert.getSigAlgOID();
            if (!CC_COMPLIANT_ALGORITHMS.contains(sigAlg)) {
                LOGGER.error("Bad signing algorithm. OID={}", sigAlg);
                return true;
            }
        }
        return false;
    }

    @SneakyThrows
    private boolean certHasCompliantPublicKey(final X509Certificate cert) {
        PublicKey key = cert.getPublicKey();
        if (key instanceof RSAPublicKey) {
            // The strength is judged by the modulus bit length. For example, a 2048-bit modulus
            // passes and a 1024-bit modulus fails.
            BigInteger modulusLength = ((RSAPublicKey) key).getModulus();
            return modulusLength.bitLength() >= 2048;
        } else if (key instanceof ECPublicKey) {
            // AlgorithmParameters converts the key's ECParameterSpec into an ECGenParameterSpec so
            // the curve can be compared by name. Any failure in this conversion is rethrown
            // unchecked through SneakyThrows.
            AlgorithmParameters algorithms = AlgorithmParameters.getInstance("EC");
            algorithms.init(((ECPublicKey) key).getParams());
            ECGenParameterSpec spec = algorithms.getParameterSpec(ECGenParameterSpec.class);
            return Intrinsics.areEqual(spec.getName(), "prime256v1");
        } else {
            // Any key type other than RSA or EC is treated as non-compliant.
            LOGGER.error("Did not recognize public key instance {}", Reflection.getOrCreateKotlinClass(key.getClass()));
            return false;
        }
    }

    private boolean hasNonCompliantPublicKey(final X509Certificate[] chain) {
        for (final X509Certificate cert: chain) {
            if (!certHasCompliantPublicKey(cert)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws CertificateException on the first failed stage. The trust check runs before the
     * hostname check, and the policy checks run only when the settings' isLenient is true.
     */
    public final void checkServerTrusted(final X509Certificate[] chain,
                                         final String authType,
                                         final String hostName) throws CertificateException {
        boolean isSystemCheckUsed = false;
        // Rebuilt on each call so that the current contents of the configured trust store are
        // used; it is null when no trust store is configured.
        x509TrustManager = setupTrustManager(true);
        try {
            if (hasCerts()) {
                if (x509TrustManager != null) {
                    x509TrustManager.checkServerTrusted(chain, authType);
                }
            } else {
                // This throw is caught by the catch below, so an empty or missing trust store is
                // handled the same way as an untrusted chain.
                throw new CertificateException("No Root Certs to verify Server Certificate against");
            }
        } catch (CertificateException e) {
            LOGGER.info("Certificate is not trusted by provided keystore", e);
            // The platform store is consulted only when isUseDefaultStore is set; otherwise every
            // first-stage failure ends the check with a generic message.
            if (tlsSettingsProvider.isUseDefaultStore()) {
                // This records which manager accepted the chain, so the policy checks below use
                // that manager's roots.
                isSystemCheckUsed = true;
                if (systemX509TrustManager != null)
                    systemX509TrustManager.checkServerTrusted(chain, authType);
            } else {
                throw new CertificateException("System certificate is not trusted");
            }
        }
        try {
            secondStepVerification(chain, hostName);
        } catch (SSLException e) {
            LOGGER.error("", e);
            // The SSLException is wrapped so that callers only need to handle
            // CertificateException.
            throw new CertificateException("Hostname Verification Failed", e);
        }

        if (tlsSettingsProvider.isLenient()) {
            final X509Certificate[] rootCerts;
            if (isSystemCheckUsed) {
                rootCerts = systemX509TrustManager != null ? systemX509TrustManager.getAcceptedIssuers() : null;
            } else {
                rootCerts = x509TrustManager != null ? x509TrustManager.getAcceptedIssuers() : null;
            }

            // If the accepting manager is null, an empty root list is passed, and trimming then
            // throws "Root of trust not found".
            final X509Certificate[] fullChain = trimChainToAndIncludeTrustedRoot(chain, rootCerts != null ? rootCerts : new X509Certificate[0]);
            // Every certificate except the final trusted root, leaf included. For example, [leaf,
            // inter, R] becomes [leaf, inter], so the root's own signature algorithm is never
            // checked.
            final X509Certificate[] intermediates = ArgumentsUtils.dropLast(fullChain, 1).toArray(new X509Certificate[0]);

            if (!validateBasicConstraints(fullChain)) {
                throw new CertificateException("Certificate chain failed basicConstraints check");
            }
            // Uses the original chain, because only its first element (the leaf) is inspected.
            if (!hasRequiredExtendedKeyUsage(chain)) {
                throw new CertificateException("Certificate lacks required extended key usage");
            }
            if (hasNonCompliantSigningAlgorithm(intermediates)) {
                throw new CertificateException("Certificate chain contains cert with insufficient signing algorithm");
            }
            // Unlike the algorithm check, this covers the appended trusted root as well.
            if (hasNonCompliantPublicKey(fullChain)) {
                throw new CertificateException("Certificate chain contains cert with insufficient public key");
            }
        }
    }

    public final X509TrustManager getSystemX509TrustManager() {
        return systemX509TrustManager;
    }

    public final X509TrustManager getX509TrustManager() {
        return x509TrustManager;
    }

    /**
     * Once a check has built the trust-store manager, the answer comes from its accepted issuers.
     * Before that, the configured key store is counted directly, but only when isLenient is false.
     */
    public final boolean hasCerts() {
        if (x509TrustManager != null) {
            return x509TrustManager.getAcceptedIssuers().length > 0;
        }

        if (!tlsSettingsProvider.isLenient()) {
            final KeyStore keyStore = tlsSettingsProvider.getTrustStore();
            if (keyStore != null) {
                try {
                    return keyStore.size() > 0;
                } catch (KeyStoreException e) {
                    // A KeyStoreException while counting is logged at debug level and reported as
                    // no certificates.
                    LOGGER.debug("", e);
                }
            }
        }
        return false;
    }

    /**
     * Returns null if no trust store is configured when one is requested, or if the factory cannot
     * be created or initialised; callers null-check the result.
     */
    public final X509TrustManager setupTrustManager(boolean useTrustStore) {
        X509TrustManager retVal = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            if (useTrustStore) {
                final KeyStore keyStore = tlsSettingsProvider.getTrustStore();
                // keyStore.size() can throw KeyStoreException, which the catch below turns into a
                // null result.
                LOGGER.debug("set password for storage size[{}]",keyStore != null ? keyStore.size() : null);
                if (keyStore == null) {
                    return null;
                }
                tmf.init(keyStore);
            } else {
                // Initialising with a null KeyStore makes the factory use the JDK's default trust
                // store.
                tmf.init((KeyStore) null);
            }
            retVal = findX509TrustManager(tmf);
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("error getting TrustManagerFactory", e);
        } catch (KeyStoreException e) {
            LOGGER.error("error getting TrustManagerFactory", e);
        }
        return retVal;
    }

    /**
     * Returns the first X509TrustManager the factory offers, or null if it offers none.
     */
    private X509TrustManager findX509TrustManager(TrustManagerFactory tmf) {
        X509TrustManager x509Tm = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                x509Tm = (X509TrustManager) tm;
                break;
            }
        }
        return x509Tm;
    }

    public static final class Companion {
        private Companion() {

        }

    }

    public static final Companion Companion = new Companion();

}
