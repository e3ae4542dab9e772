/*
 * Fills the enterprise (EAP) part of a WifiConfiguration from WifiSettings2. applyEapMethod copies
 * the EAP method, the phase-2 code, both identities, the password and the domain suffix.
 * applyCredentials adds a CA certificate, a client certificate or both, depending on the settings
 * flags. Each certificate is found in two steps: a metadata lookup by two keys in the repository,
 * then a raw-bytes read from the data store. The client path also reads a keystore password, loads
 * the bytes as a keystore, and picks a key and certificate pair. Once read, that password is wiped
 * whether loading and extraction succeed or fail.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.Password;
import app.util2.StringUtils;
import app.wifi.WifiConfigurer;
import certificate.CertificateMetadata;
import certificate.CertificateRepository2;
import certificate.CertificateStore2;
import certificate.CertificateUtils;
import certificate.ClientCertificateParams;

/**
 * Subclasses can replace the CA step by overriding configureCaCertificate, which applyCredentials
 * calls; MultiCaCertificateConfigurator does this.
 */
public class EnterpriseCertificateConfigurator extends EapConfigurationBuilder {
    private static final Logger logger = LoggerFactory.getLogger(EnterpriseCertificateConfigurator.class);

    /**
     * Answers lookups by two keys and returns CertificateMetadata, which the data store then uses
     * as its key.
     */
    private final CertificateRepository2 certificateMetadataStorage;
    /**
     * Returns raw certificate or keystore bytes, and for a keystore its password, for a given
     * metadata entry.
     */
    private final CertificateStore2 certificateDataStorage;

    @Inject
    public EnterpriseCertificateConfigurator(CertificateRepository2 certificateMetadataStorage,
                                          CertificateStore2 certificateDataStorage,
                                          WifiConfigurer wifiConfigurer) {

        super(wifiConfigurer);
        this.certificateMetadataStorage = certificateMetadataStorage;
        this.certificateDataStorage = certificateDataStorage;
    }

    /**
     * This is an overridable hook. It receives the key and certificate that
     * configureClientCertificate found by scanning the keystore.
     */
    protected void applyClientCertificate(WifiConfiguration config, ClientCertificateParams cfg) {
        config.enterpriseConfig.setClientKeyEntry(cfg.getPrivateKeyValue(), cfg.getX509Certificate());
    }

    //consider moving getting certificates into eap components
    protected void configureCaCertificate(WifiSettings2 settings,
                                          WifiConfiguration config) {

        // The consignor and corporate CA names are the two lookup keys, and the metadata result
        // goes straight to applyCaCertificate without a null check here.
        applyCaCertificate(config,
                certificateMetadataStorage.getCertificateByAliasAndType(
                        settings.getConsignorCaCertName(),
                        settings.getCorporateCaCertName()));

        logger.debug(" Configured CA certificate for {}", settings.getSsid());
    }

    private void configureClientCertificate(WifiSettings2 settings, WifiConfiguration config) {

        // The user certificate name and key are the two lookup keys for the client keystore entry.
        final CertificateMetadata metadata = certificateMetadataStorage.getCertificateByAliasAndType(
                settings.getUserCertName(), settings.getUserCertKey());

        if (metadata == null) {
            // throw exception because configuration fails
            throw new SecurityException("Failed to configure client certificate for WiFi '"
                    + settings.getSsid() + "': couldn't find cert metadata in DB");
        }

        // Content is read only after metadata is found, and a null result ends the method before
        // any password is read, so nothing needs wiping on these early exits.
        final byte[] keyStoreData = certificateDataStorage.getContent(metadata);
        if (keyStoreData == null) {
            // throw exception because configuration fails
            throw new SecurityException("Failed to configure client certificate for WiFi '"
                    + settings.getSsid() + "': couldn't get keystore data from DB");
        }

        // if no password for keystore -> keyStorePassword will be null
        final Password keyStorePassword = certificateDataStorage.getCredentials(metadata);
        // A missing password is allowed; key extraction below then falls back to an empty char
        // array.
        if (keyStorePassword == null) {
            logger.debug("Password for key store is null");
        }

        // Try to read key store
        final KeyStore keyStore;
        // If loading throws, the password is wiped here before rethrowing, because the finally
        // block further down does not yet cover this step.
        try {
            keyStore = CertificateUtils.loadKeyStoreWithCredentials(keyStoreData, keyStorePassword);
        } catch (Exception ex) {
            if (keyStorePassword != null) {
                keyStorePassword.wipe();
            }
            throw ex;
        }
        try {
            String privateKeyAlias = null;
            char[] privateKeyPassword;
            PrivateKey privateKey = null;
            X509Certificate certificate = null;
            // Aliases are tried in keystore order, and the loop stops at the first one that yields
            // a non-null private key. For example, with aliases "ca" and "user" where only "user"
            // holds a key, it breaks at "user". If no alias has a key, the last alias and its
            // certificate are passed on with a null key. An empty keystore passes all nulls.
            for (final Enumeration<String> e = keyStore.aliases(); e.hasMoreElements(); ) {
                // Save the certificate's alias for future reference.
                privateKeyAlias = e.nextElement();
                logger.debug(" alias = {}", privateKeyAlias);

                // Extract the certificate and the private key
                privateKeyPassword = keyStorePassword == null ? "".toCharArray() : keyStorePassword.getChars();
                // A key entry that is not a PrivateKey makes this cast throw ClassCastException,
                // which the catch below turns into a SecurityException.
                privateKey = (PrivateKey) keyStore.getKey(privateKeyAlias, privateKeyPassword);
                certificate = (X509Certificate) keyStore.getCertificate(privateKeyAlias);
                if (null != privateKey) {
                    logger.debug(" found private key for alias = {}", privateKeyAlias);
                    break;
                }
            }
            applyClientCertificate(config, new ClientCertificateParams(privateKey,
                    certificate,
                    privateKeyAlias));
            logger.debug(" Configured client certificate for {}", settings.getSsid());
        } catch (Exception ex) {
            // throw exception because configuration fails
            throw new SecurityException("Cannot configure client certificate for WiFi "
                    + settings.getSsid(), ex);
        } finally {
            // The finally block wipes the password after both success and failure of extraction.
            if (keyStorePassword != null) {
                keyStorePassword.wipe();
            }
        }
    }

    @Override
    protected void applyCredentials(WifiSettings2 settings, WifiConfiguration config) {
        // The CA step runs before the client step, and each runs only under its own settings flag.
        if (settings.hasCaCertificate()) {
            configureCaCertificate(settings, config);
        }

        if (settings.hasUserCertificate()) {
            configureClientCertificate(settings, config);
        }
    }

    @Override
    protected void applyEapMethod(WifiSettings2 settings, WifiConfiguration config) {
        config.enterpriseConfig.setEapMethod(settings.getEapMethod().getNativeMode());
        config.enterpriseConfig.setPhase2Method(settings.getPhase2Auth().getNativeCode());
        // Null strings become empty strings, so each setter receives a non-null value.
        config.enterpriseConfig.setIdentity(StringUtils.emptyIfNull(settings.getUser()));
        config.enterpriseConfig.setAnonymousIdentity(StringUtils.emptyIfNull(settings.getAnonymousIdentity()));
        config.enterpriseConfig.setPassword(StringUtils.emptyIfNull(settings.getPassword()));
        config.enterpriseConfig.setDomainSuffixMatch(StringUtils.emptyIfNull(settings.getDomainSuffixMatch()));
    }

    protected void applyCaCertificate(WifiConfiguration config, CertificateMetadata caCert) {
        // The stored bytes are parsed into an X509Certificate before being set as the trusted CA.
        final X509Certificate x509cert = CertificateUtils.parseCertificate(certificateDataStorage.getContent(caCert));
        config.enterpriseConfig.setCaCertificate(x509cert);
    }
}
