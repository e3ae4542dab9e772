/*
 * Installs a PEM master certificate read from the "masterCert.pem" asset, under an alias made of a
 * fixed prefix plus the injected alias. It also reports whether that alias already holds a key
 * pair. CertificateRestorer calls isMasterCertificateAbsent first, and calls
 * installMasterCertificate only when it returns true.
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

public class MasterCertificateInstaller2 {
    private final String certAlias;
    private final VendorCertificateManager certStorage;
    private final StreamOpener assetSource;

    private static final Logger LOG = LoggerFactory.getLogger(MasterCertificateInstaller2.class);
    private static final String MASTER_CERT_FILE = "masterCert.pem";
    private static final String MASTER_CERT_PREFIX = "MxXmlMasterCertificate";
    private static final String EMPTY_VALUE = "";
    private static final String UTF8_CHARSET = "UTF-8";

    @Inject
    public MasterCertificateInstaller2(@CertificateAlias String certAlias,
                                       VendorCertificateManager certStorage,
                                       StreamOpener assetSource) {
        this.certAlias = certAlias;
        this.certStorage = certStorage;
        this.assetSource = assetSource;
    }

    private String masterCertAlias() {
        // Example: an injected alias "abc" gives "MxXmlMasterCertificateabc". The install and the
        // presence check both use this same name.
        return MASTER_CERT_PREFIX + certAlias;
    }

    private byte[] readMasterCertificate() {
        try (InputStream inputStream = assetSource.open(MASTER_CERT_FILE)) {
            String masterCertData = StreamUtils.readString(inputStream, UTF8_CHARSET);
            return masterCertData.getBytes();
        } catch (IOException e) {
            LOG.error("IOException", e);
        }
        // A read failure yields an empty array, which installMasterCertificate treats as a failure
        // without calling the storage.
        return new byte[0];
    }

    public void installMasterCertificate() {
        LOG.debug("install master certificate ... ");
        byte[] byteContent = readMasterCertificate();
        // Empty content short-circuits the install call. Only a FAILURE result from install is
        // logged, so other non-success results pass silently.
        if (byteContent.length == 0 ||
                certStorage.install(masterCertAlias(), byteContent, CertificateType.CERT, EMPTY_VALUE) == ApplyResult.FAILURE) {
            LOG.error("install master certificate failed ... Mdm Xml Api will not be usable");
        }
    }

    public boolean isMasterCertificateAbsent() {
        return !certStorage.hasKeyPair(masterCertAlias());
    }
}
