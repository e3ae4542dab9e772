/*
 * Installs the bundled master certificate file under an alias built from a fixed base plus the
 * injected suffix, and reports whether that alias is missing. Installation and lookup both go
 * through the injected VendorCertificateManager. installMasterCertificate only logs its outcome.
 */
package certificate;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.StreamOpener;
import app.util2.StreamUtils;
import policy.feature.ApplyResult;

public class MasterCertificateInstaller {

    private static final String MASTER_CERT_FILE = "masterCert.pem";
    private static final String MASTER_CERT_ALIAS_BASE = "MxXmlMasterCertificate";
    private static final String EMPTY = "";
    private static final String ENCODING = "UTF-8";
    private static final Logger LOG = LoggerFactory.getLogger(MasterCertificateInstaller.class);

    private final String suffix;
    private final VendorCertificateManager certificateInstaller;
    private final StreamOpener fileLoader;

    @Inject
    public MasterCertificateInstaller(@InstallerQualifier String suffix, VendorCertificateManager certificateInstaller, StreamOpener fileLoader) {
        this.suffix = suffix;
        this.certificateInstaller = certificateInstaller;
        this.fileLoader = fileLoader;
    }

    private String getAlias() {
        // With the suffix 1 bound in CertificateScriptModule2, this returns
        // MxXmlMasterCertificate1.
        return MASTER_CERT_ALIAS_BASE + suffix;
    }

    /**
     * Returns an empty array if opening or reading fails. installMasterCertificate treats an empty
     * array as a failure and does not call the installer.
     */
    private byte[] readMasterCertificate() {
        try (InputStream stream = fileLoader.open(MASTER_CERT_FILE)) {
            return StreamUtils.readToString(stream, ENCODING).getBytes();
        } catch (IOException e) {
            LOG.error("failed with error: ", e);
        }

        return new byte[0];
    }

    public void installMasterCertificate() {
        LOG.debug("install master certificate ... ");

        byte[] certificate = readMasterCertificate();
        // Any result other than FAILURE counts as success, so an UNDEFINED result, such as the one
        // IntentCertInstaller returns, ends without the error log.
        if (certificate.length != 0 && certificateInstaller.install(getAlias(), certificate, CertificateType.CERT, emptyPassword()) != ApplyResult.FAILURE) {
            return;
        }

        LOG.error("install master certificate failed ... Mdm Xml Api will not be usable");
    }

    private static String emptyPassword() {
        return EMPTY;
    }

    public boolean isMasterCertificateMissing() {
        // Depends entirely on the manager's hasKeyPair for the alias.
        return !certificateInstaller.hasKeyPair(getAlias());
    }
}
