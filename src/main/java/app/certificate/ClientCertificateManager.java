/*
 * Keeps the client-authentication key entry in an injected CertificateStore and turns it into TLS
 * key managers, backup bytes and certificate metadata. Lookups use an alias made from the settings
 * certificate id with non-alphanumeric characters stripped, while imports store each private-key
 * entry under an alias derived from its certificate's issuer. loadClientKeyStore copies the
 * looked-up entry into a fresh in-memory keystore, which both getKeyManagers and backup
 * serialization build on, and restoreFromBundle feeds backup bytes back through importKeyStore.
 * Most methods fetch a password from the provider per call and clear it in a finally block after
 * using the store.
 */
package app.certificate;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.backup.BackupStorage;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.StreamUtils;

import certificate.CertificateMetadata;
import certificate.CertificatePayload;
import certificate.CertificateType;
import certificate.CertificateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import net.quaritor.ssl.KeyStorePasswordProvider;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.ClientAuthPKI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the client certificate used for client authentication.
 * The client certificate alias is taken from the connection settings.
 */
@Subscriber
public class ClientCertificateManager {
    private static final Logger logger = LoggerFactory.getLogger(ClientCertificateManager.class);

    private static final String clientCertKey = "client_cert";
    private static final String clientCertNameKey = "client_cert_name";

    /**
     * Shared zero-length result of serializeKeyStore when there is no client entry;
     * restoreFromBundle skips null or empty bytes, so saving without a certificate restores no
     * key.
     */
    private static final byte[] emptyBytes = new byte[0];

    private final ConnectionSettings settings;
    private final CertificateStore certificateStore;
    private final KeyStorePasswordProvider passwordProvider;

    @Inject
    public ClientCertificateManager(final ConnectionSettings settings,
                                    @ClientAuthPKI final CertificateStore certificateStore,
                                    final KeyStorePasswordProvider passwordProvider) {
        this.settings = settings;
        this.certificateStore = certificateStore;
        this.passwordProvider = passwordProvider;
    }

    //save/restore

    public void saveToBundle(final BackupStorage bundle) {
        logger.debug("Saving client certificate into bundle");
        // The id is stored even when serializeKeyStore returns the empty array.
        bundle.put(clientCertNameKey, settings.getCertId());
        bundle.putByteArray(clientCertKey, serializeKeyStore());
    }

    public void restoreFromBundle(final BackupStorage bundle) {
        logger.debug("Reading client certificate from backupStorage");
        // The id is set before the bytes are checked, so a bundle with a name but no certificate
        // still changes the client alias.
        settings.setCertId(bundle.getString(clientCertNameKey));
        final byte[] clientCert = bundle.getByteArray(clientCertKey);
        if (clientCert != null && clientCert.length > 0) {
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(clientCert);
            KeyStorePasswordProvider.KeyStorePassword kspw = getPassword();
            try {
                // The bytes were written by serializeKeyStore with the default keystore type and
                // the provider's password, so restoring needs that same password; failures are
                // logged, not thrown.
                importKeyStore(inputStream, kspw.password(), KeyStore.getDefaultType());
            } catch (final Exception e) {
                logger.error("Cannot import client certificate", e);
            } finally {
                StreamUtils.closeQuietly(inputStream);
                KeyStorePasswordProvider.KeyStorePassword.clear(kspw);
            }
        }
    }

    /**
     * Runs when the agentWipe message is published and removes only the entry under the current
     * client alias.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipeCertificate() {
        logger.debug("Certificate wipe");
        try {
            deleteCertificate(getClientAlias());
        } catch (KeyStoreException e) {
            logger.error("Certificate wipe exception ", e);
        }

    }


    //client certificate

    public boolean hasCertificate() {
        // False when the alias has no certificate or the store throws.
        try {
            return getKeyStore().getCertificate(getClientAlias()) != null;
        } catch (final KeyStoreException ignored) {
        }
        return false;
    }

    public boolean removeCertificate(final CertificatePayload certificatePayload) {
        try {
            // Uses the alias built from the payload's issuer and serial number, not the settings
            // alias; returns false when that alias is absent or deletion fails.
            if (deleteCertificate(CertificateUtils.makeKey(certificatePayload.getIssuer(), certificatePayload.getSerialNumber()))) {
                return true;
            }
        } catch (final Exception e) {
            logger.error("Failed to delete client certificate", e);
        }
        return false;
    }

    public void importCertificateFile(final CertificatePayload certificatePayload) throws CryptoException {
        final String path = certificatePayload.getCertificatePath();
        logger.debug("Certificate path is {}", path);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            // The file is read as PKCS12 with the payload password, which also unlocks each key
            // entry in importPrivateKeyEntry.
            importKeyStore(inputStream, certificatePayload.getPassword().toCharArray(), CertificateType.PKCS12.asString());
        } catch (final FileNotFoundException e) {
            throw new CryptoException(e);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * storeType and password come from the caller: PKCS12 for files, the default type for backup
     * bytes. Any exception, including one from load, is wrapped in CryptoException.
     */
    public void importKeyStore(final InputStream keystore, final char[] password, final String storeType) throws CryptoException {
        try {
            final KeyStore keyStore = KeyStore.getInstance(storeType);
            keyStore.load(keystore, password);
            // Every alias is visited; the first entry that fails aborts the loop with
            // CryptoException, and entries stored before it stay in the certificate store.
            final Iterable<String> aliases = Collections.list(keyStore.aliases());
            for (final String alias : aliases) {
                importPrivateKeyEntry(alias, keyStore, password);
            }
        } catch (final Exception e) {
            throw new CryptoException(e);
        }
    }

    public KeyStore loadClientKeyStore() {
        KeyStore clientKeyStore = null;
        KeyStore clientStore = getKeyStore();
        String clientAlias = getClientAlias();
        KeyStorePasswordProvider.KeyStorePassword kspw = getPassword();
        try {
            if (clientStore.containsAlias(clientAlias)) {
                logger.info("Using {} for client authentication", clientAlias);
                Key key = clientStore.getKey(clientAlias, kspw.password());
                Certificate[] certificateChain = clientStore.getCertificateChain(clientAlias);

                // The copy holds only this one entry under the fixed alias "client certificate",
                // protected by the same password that getKeyManagers and serializeKeyStore later
                // pass to it.
                clientKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                clientKeyStore.load(null, kspw.password());
                clientKeyStore.setKeyEntry("client certificate", key, kspw.password(), certificateChain);
            } else {
                logger.info("Cannot find certificate {} for client authentication", clientAlias);
            }
        } catch (final KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException e) {
            logger.error("Failed to load client certificate", e);
        } finally {
            KeyStorePasswordProvider.KeyStorePassword.clear(kspw);
        }
        // Null when the alias is missing or any step throws.
        return clientKeyStore;
    }

    public X509Certificate[] getClientCertificateChain() {
        try {
            KeyStore keyStore = getKeyStore();
            String alias = getClientAlias();
            final Certificate[] certificateChain = keyStore.getCertificateChain(alias);
            // KeyStore.getCertificateChain returns null for a missing alias, and copyOf throws if
            // any element is not an X509Certificate; both land in the catch and yield an empty
            // array.
            return Arrays.copyOf(certificateChain, certificateChain.length, X509Certificate[].class);
        } catch (final Exception e) {
            logger.error("Failed to get client certificate chain", e);
        }
        return new X509Certificate[]{};
    }

    /**
     * @return certificate used for client authentication
     */
    public Optional<CertificateMetadata> getClientCertificate() {
        try {
            return CertificateUtils.wrapCertificate(getKeyStore().getCertificate(getClientAlias()));
        } catch (final Exception e) {
            logger.warn("No client certificate found");
        }
        return Optional.absent();
    }

    public PrivateKey getClientPrivateKey() {
        PrivateKey privateKey = null;
        KeyStorePasswordProvider.KeyStorePassword kspw = getPassword();
        try {
            // Null when the alias is missing, the entry is not a private key, or the store throws.
            privateKey = (PrivateKey) getKeyStore().getKey(getClientAlias(), kspw.password());
        } catch (final Exception e) {
            logger.error("Failed to get client private key", e);
        } finally {
            KeyStorePasswordProvider.KeyStorePassword.clear(kspw);
        }
        return privateKey;
    }

    public KeyManager[] getKeyManagers() {
        KeyStore clientKeyStore = loadClientKeyStore();
        KeyStorePasswordProvider.KeyStorePassword kspw = getPassword();
        if (clientKeyStore != null) {
            try {
                final KeyManagerFactory keyManagerFactory =
                        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // Must be the password the entry was protected with in loadClientKeyStore; a
                // different one makes init fail with UnrecoverableKeyException.
                keyManagerFactory.init(clientKeyStore, kspw.password());
                return wrapKeyManagers(keyManagerFactory.getKeyManagers());
            } catch (final NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException e) {
                logger.error("Failed to create keyManagerFactory", e);
            } finally {
                KeyStorePasswordProvider.KeyStorePassword.clear(kspw);
            }
        }
        // Reached when no client entry exists or the factory cannot be created.
        return null;
    }

    private String getClientAlias() {
        logger.debug("Get Client Alias");
        // The settings id is stripped on every call, so every lookup by client alias uses the
        // stripped form.
        String clientAlias = CertificateUtils.stripNonAlphanumeric(settings.getCertId());
        logger.debug("Client Alias is {}", clientAlias);
        return clientAlias;
    }

    private boolean deleteCertificate(final String alias) throws KeyStoreException {
        KeyStorePasswordProvider.KeyStorePassword kspw = getPassword();
        try {
            // Checks presence on one store handle and deletes through another opened with this
            // method's own password.
            if (!getKeyStore().containsAlias(alias)) {
                return false;
            }
            certificateStore.getKeyStore(kspw).deleteEntry(alias);
            return true;
        } finally {
            KeyStorePasswordProvider.KeyStorePassword.clear(kspw);
        }
    }

    private void importPrivateKeyEntry(final String oldAlias, final KeyStore keyStore, final char[] keyPassword) throws CryptoException {
        KeyStorePasswordProvider.KeyStorePassword kspw = getPassword();
        try {
            // Each entry is unlocked with the source keystore's password.
            final KeyStore.Entry entry = keyStore.getEntry(oldAlias, new KeyStore.PasswordProtection(keyPassword));
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                // The new alias comes from the certificate's issuer via
                // CertificateUtils.issuerKey, so the source alias is discarded.
                final String alias = CertificateUtils.issuerKey((X509Certificate) ((KeyStore.PrivateKeyEntry) entry).getCertificate());
                logger.debug("Storing client cert {} -> {}", oldAlias, alias);
                certificateStore.storePrivateKeyEntry(alias, (KeyStore.PrivateKeyEntry) entry, kspw);
            } else {
                logger.warn("Entry does not contain private key {}", entry);
            }
        } catch (final Exception e) {
            throw new CryptoException(e);
        } finally {
            KeyStorePasswordProvider.KeyStorePassword.clear(kspw);
        }
    }

    private byte[] serializeKeyStore() {
        // Serializes the one-entry copy from loadClientKeyStore, not the whole certificate store.
        final KeyStore clientKeyStore = loadClientKeyStore();
        if (clientKeyStore != null) {
            KeyStorePasswordProvider.KeyStorePassword kspw = getPassword();
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                clientKeyStore.store(outputStream, kspw.password());
                return outputStream.toByteArray();
            } catch (final KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
                logger.error("Failed to store client certificate", e);
            } finally {
                KeyStorePasswordProvider.KeyStorePassword.clear(kspw);
            }
        }
        return emptyBytes;
    }

    /**
     * Opens the store with a fresh password and clears that password before returning the store.
     */
    private KeyStore getKeyStore() {
        KeyStorePasswordProvider.KeyStorePassword kspw = getPassword();
        try {
            return certificateStore.getKeyStore(kspw);
        } finally {
            KeyStorePasswordProvider.KeyStorePassword.clear(kspw);
        }
    }

    private KeyStorePasswordProvider.KeyStorePassword getPassword() {
        return passwordProvider.getPassword();
    }

    /**
     * Only X509KeyManager instances are wrapped; others keep their position unchanged, and a null
     * array stays null.
     */
    private static KeyManager[] wrapKeyManagers(final KeyManager[] keyManagers) {
        if (keyManagers == null) {
            return null;
        }

        final KeyManager[] wrapped = new KeyManager[keyManagers.length];
        for (int i = 0; i < keyManagers.length; ++i) {
            final KeyManager keyManager = keyManagers[i];
            if (keyManager instanceof X509KeyManager) {
                wrapped[i] = new KeyManagerWrapper((X509KeyManager) keyManager);
            } else {
                wrapped[i] = keyManager;
            }
        }
        return wrapped;
    }

    /**
     * Delegates to the wrapped key manager, ignoring the accepted issuers.
     */
    private static final class KeyManagerWrapper implements X509KeyManager {
        private final X509KeyManager delegate;

        private KeyManagerWrapper(final X509KeyManager delegate) {
            this.delegate = delegate;
        }

        @Override
        public String chooseClientAlias(final String[] strings, final Principal[] principals, final Socket socket) {
            // The principals argument is dropped here and in the other alias methods;
            // getCertificateChain and getPrivateKey pass straight through.
            return delegate.chooseClientAlias(strings, null, socket);
        }

        @Override
        public String chooseServerAlias(final String s, final Principal[] principals, final Socket socket) {
            return delegate.chooseServerAlias(s, null, socket);
        }

        @Override
        public X509Certificate[] getCertificateChain(final String s) {
            return delegate.getCertificateChain(s);
        }

        @Override
        public String[] getClientAliases(final String s, final Principal[] principals) {
            return delegate.getClientAliases(s, null);
        }

        @Override
        public PrivateKey getPrivateKey(final String s) {
            return delegate.getPrivateKey(s);
        }

        @Override
        public String[] getServerAliases(final String s, final Principal[] principals) {
            return delegate.getServerAliases(s, null);
        }
    }

}
