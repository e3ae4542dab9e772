/*
 * Manages AnyConnect VPN profiles on Samsung devices through the platform EnterpriseVpnPolicy,
 * which is fetched once at construction and held as an Optional. applyProfile builds an
 * EnterpriseVpnConnection from a VpnProfile, setting its name, host, type and certificate auth
 * mode. It then resolves the profile's certificate credential, either reusing a matching installed
 * client certificate or installing the PKCS#12 content from the credential store, and records the
 * certificate's subject name and SHA-256 hash on the connection. The connection is created new, or
 * replaces an existing profile with the same name. Listing and deleting profiles act directly on
 * the same policy object.
 */
package app.vpn;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.EnterpriseVpnConnection;
import android.app.enterprise.EnterpriseVpnPolicy;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import certificate.CertificateMatcher;
import certificate.CertificateMetadata;
import certificate.CertificateRepository2;
import certificate.CertificateStore2;
import certificate.CertificateType;
import certificate.CertificateUtils;

import app.feature.FeatureException;

import app.setup.VersionException;

import app.util2.HashAlgorithm;
import app.util2.DigestUtils;
import app.util2.Preconditions2;
import app.util2.StringUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnyConnectVpnPolicy implements VpnProfileManager {
    private static final Logger LOG = LoggerFactory.getLogger(AnyConnectVpnPolicy.class);
    private final CertificateRepository2 certificateProvider;
    private final CertificateStore2 credentialStore;
    /**
     * Read once from the provider in the constructor. applyProfile throws FeatureException when it
     * is absent.
     */
    private final Optional<EnterpriseVpnPolicy> vpnPolicy;

    @Inject
    public AnyConnectVpnPolicy(CertificateStore2 credentialStore, CertificateRepository2 certificateProvider, EnterpriseVpnPolicyProvider vpnPolicyProvider) {
        this.credentialStore = credentialStore;
        this.vpnPolicy = vpnPolicyProvider.getVpnPolicy();
        this.certificateProvider = certificateProvider;
    }

    /**
     * Parses the PKCS#12 bytes with the alias password and returns the normalized subject DN of
     * the certificate. Both Optionals must be present. applyCertificate calls this only after
     * installCertificate returned true, and that requires both to be present.
     */
    private static String extractSubjectName(Optional<byte[]> pkcs12, Optional<String> aliasPassword) {
        return CertificateUtils.normalizeSubject(CertificateUtils.readPkcs12Certificate(aliasPassword.get(), CertificateType.PKCS12, new ByteArrayInputStream(pkcs12.get())).getSubjectDN().toString());
    }

    /**
     * Looks up stored certificate metadata by the credential's certificate name and password. The
     * result is absent when the credentials carry no certificate or the repository returns null.
     */
    private Optional<CertificateMetadata> resolveCertificate(VpnCredentials credentials) {
        Optional<CertificateMetadata> result = Optional.absent();
        if (credentials.hasCertificateCredentials()) {
            return Optional.fromNullable(this.certificateProvider.getCertificateByAliasAndType(credentials.getCertificateName(), credentials.getCertificatePassword()));
        }
        return result;
    }

    /**
     * Returns false without calling the platform when the content or the password is missing, and
     * logs only which of the two are present. An UnsupportedOperationException from the platform
     * becomes a FeatureException, which stops the connection from being built.
     */
    private boolean installCertificate(Optional<byte[]> pkcs12, Optional<String> password) throws FeatureException {
        boolean result = false;
        if (!pkcs12.isPresent() || !password.isPresent()) {
            LOG.error("cannot install pkcs12[{}], password[{}]", Boolean.valueOf(pkcs12.isPresent()), Boolean.valueOf(password.isPresent()));
        } else {
            try {
                // Installs under the "anyconnect" VPN type, the same type findExistingCertificate
                // queries.
                result = this.vpnPolicy.get().installClientCertificate("anyconnect", pkcs12.get(), password.get());
            } catch (UnsupportedOperationException e) {
                throw new FeatureException("vpn", "Failed to install certificate, err: %s", e);
            }
        }
        LOG.debug("return[{}]", Boolean.valueOf(result));
        return result;
    }

    /**
     * Compares names exactly and case-sensitively. A null connection list from the platform counts
     * as no match.
     */
    private boolean profileExists(String profileName) {
        List<EnterpriseVpnConnection> profiles = vpnPolicy.get().getAllEnterpriseVpnConnections();
        if (profiles == null) {
            return false;
        }
        for (EnterpriseVpnConnection profile : profiles) {
            if (profileName.equals(profile.name)) {
                LOG.info("Profile exists. name:{}, host:{}, type:{}, certMode:{}", profile.name, profile.host, profile.type, profile.getCertAuthMode());
                return true;
            }
        }

        return false;
    }

    /**
     * Scans the client certificates installed for the "anyconnect" type and returns the first one
     * that CertificateMatcher matches against the metadata. A platform
     * UnsupportedOperationException is logged and treated like a null list, so the result is
     * absent rather than an error.
     */
    private Optional<X509Certificate> findExistingCertificate(CertificateMetadata item) {
        Optional<X509Certificate> exist = Optional.absent();
        List<CertificateInfo> clientCertificates = null;
        try {
            clientCertificates = this.vpnPolicy.get().getClientCertificates("anyconnect");
        } catch (UnsupportedOperationException e) {
            LOG.error("getClientCertificates() throw exception", e);
        }
        if (clientCertificates == null) {
            LOG.error("Failed to get installed client certificates");
            return exist;
        }
        for (CertificateInfo installedCert : clientCertificates) {
            X509Certificate cert = (X509Certificate) installedCert.getCertificate();
            if (CertificateMatcher.matchesCertificate(cert, item)) {
                exist = Optional.of(cert);
                break;
            }
        }
        LOG.info("{} existing AnyConnect certificate among {} certificates", exist.isPresent() ? "Found" : "Could not find", Integer.valueOf(clientCertificates.size()));
        return exist;
    }

    /**
     * Maps a connection to its name. A null connection maps to an empty string.
     */
    private static Function<EnterpriseVpnConnection, String> nameFunction() {
        return new Function<EnterpriseVpnConnection, String>() {
            @Override
            public String apply(EnterpriseVpnConnection input) {
                if (input == null) {
                    return "";
                }
                return input.name;
            }
        };
    }

    private static void logConnection(EnterpriseVpnConnection vpnInfo) {
        LOG.debug("Enterprise VPN policy \nName: {}\nHost: {}\nType: {}\ncertCN: {}\nVPN certificate auth mode: {}", new Object[]{vpnInfo.name, vpnInfo.host, vpnInfo.type, vpnInfo.certCommonName, vpnInfo.getCertAuthMode()});
    }

    @Override
    public boolean isSupported() {
        // Always returns true. A missing platform policy is reported only later, by applyProfile.
        return true;
    }

    @Override
    public boolean applyProfile(VpnProfile vpnProfile) throws FeatureException {
        Preconditions2.checkNotNull(vpnProfile);
        // Checked before any profile work, so a missing platform policy fails with a
        // FeatureException and not with an exception from get().
        if (!vpnPolicy.isPresent()) {
            throw new FeatureException("vpn", "Cannot get EnterpriseVpnPolicy");
        }
        String profileName = vpnProfile.getName();
        if (StringUtils.isNullOrEmpty(profileName)) {
            throw new FeatureException("vpn", "Profile name is null or empty.");
        }

        // An existing profile is replaced by name; otherwise a new one is created.
        boolean success;
        if (profileExists(profileName)) {
            // buildConnection may install a certificate before the connection is saved, so the
            // certificate can remain installed even when this save fails.
            success = vpnPolicy.get().setEnterpriseVpnConnection(buildConnection(vpnProfile), profileName);
        } else {
            success = vpnPolicy.get().setEnterpriseVpnConnection(buildConnection(vpnProfile), null);
        }

        LOG.debug("{} create/update AnyConnect VPN profile:{}", success ? "Succeeded" : "Failed", profileName);

        return success;
    }

    @Override
    public Collection<String> getAdminProfileNames() {
        List<EnterpriseVpnConnection> connections = vpnPolicy.get().getAllEnterpriseVpnConnections();
        if (connections == null) {
            return new ArrayList<>();
        }
        Function<EnterpriseVpnConnection, String> toName = nameFunction();
        // Guava's Lists.transform returns a lazy view. Each name is read from the connection list
        // when that element is accessed, not copied up front.
        return Lists.transform(connections, toName);
    }

    /**
     * Does nothing when there is no credential. If a matching certificate is already installed,
     * its normalized subject DN and the SHA-256 of its DER encoding go on the connection, and
     * nothing is installed. Otherwise the PKCS#12 content is fetched and installed, and on success
     * the hash is taken over the PKCS#12 bytes. A failed install leaves certCommonName and
     * certHash unset.
     */
    private void applyCertificate(EnterpriseVpnConnection connection, Optional<CertificateMetadata> credential) throws FeatureException {
        if (credential.isPresent()) {
            Optional<X509Certificate> existing = findExistingCertificate(credential.get());
            try {
                if (existing.isPresent()) {
                    connection.certCommonName = CertificateUtils.normalizeSubject(existing.get().getSubjectDN().getName());
                    connection.certHash = DigestUtils.digestBytes(existing.get().getEncoded(), HashAlgorithm.SHA_256);
                    return;
                }
                Optional<byte[]> pkcs12 = Optional.fromNullable(this.credentialStore.getContent(credential.get()));
                Optional<String> aliasPassword = Optional.fromNullable(this.credentialStore.getPassword(credential.get()));
                if (installCertificate(pkcs12, aliasPassword)) {
                    connection.certCommonName = extractSubjectName(pkcs12, aliasPassword);
                    connection.certHash = DigestUtils.digestBytes(pkcs12.get(), HashAlgorithm.SHA_256);
                }
            } catch (VersionException e) {
                throw new FeatureException("vpn", "Failed to calculate certificate digest, err: %s", e);
            } catch (CertificateEncodingException e) {
                throw new FeatureException("vpn", "Failed to get encoded, err: %s", e);
            }
        }
    }

    /**
     * Builds a new connection on each call, with the type always set to "anyconnect". Certificate
     * data is added last, so a failure there aborts the whole profile.
     */
    private EnterpriseVpnConnection buildConnection(VpnProfile profile) throws FeatureException {
        EnterpriseVpnConnection vpnPolicy = new EnterpriseVpnConnection();
        vpnPolicy.name = profile.getName();
        vpnPolicy.host = profile.getServerInfo().getServerName();
        vpnPolicy.type = "anyconnect";

        // MANUAL maps to "Manual". AUTOMATIC and UNKNOWN both map to "Automatic", so an unknown
        // mode defaults to automatic. Any other value throws and aborts the profile.
        switch (profile.getServerInfo().getVpnCertAuthMode()) {
            case MANUAL:
                vpnPolicy.setCertAuthMode("Manual");
                break;
            case AUTOMATIC:
            case UNKNOWN:
                vpnPolicy.setCertAuthMode("Automatic");
                break;
            default:
                throw new FeatureException(String.format("failed to set AnyConnect VPN payload due to unsupported CertAuthMode : %s",
                        profile.getServerInfo().getVpnCertAuthMode()));
        }

        Optional<CertificateMetadata> credential = resolveCertificate(profile.getCredential());
        applyCertificate(vpnPolicy, credential);

        // Logs at debug level, including the certificate common name but not the hash.
        logConnection(vpnPolicy);
        return vpnPolicy;
    }

    @Override
    public void deleteProfile2(String profileName) {
        // Removes the connection that matches the "anyconnect" type and the given name.
        vpnPolicy.get().removeEnterpriseVpnConnection("anyconnect", profileName);
    }
}
