/*
 * Extends the enterprise configurator so one profile can trust several CA certificates. When the
 * settings report a secondary CA, the primary certificate and every resolvable secondary one go to
 * the platform in a single setCaCertificates call. The primary is found by the consignor and
 * corporate names, the secondaries by issuer and serial pairs read from a JSON array. Without a
 * secondary CA, the parent's single-certificate path runs. A lookup that finds no metadata or no
 * content is logged and skipped; if that happens to the primary, no CA is set at all.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.wifi.WifiConfigurer;
import certificate.CertificateMetadata;
import certificate.CertificateRepository2;
import certificate.CertificateStore2;
import certificate.CertificateUtils;
import kotlin.collections.CollectionsKt;

public class MultiCaCertificateConfigurator extends EnterpriseCertificateConfigurator {

    public static final Sentinel SENTINEL = new Sentinel();
    private static final Logger logger = LoggerFactory.getLogger(MultiCaCertificateConfigurator.class);
    /**
     * Keeps its own references to the same two stores given to the parent, because the parent's
     * fields are private.
     */
    private final CertificateRepository2 certificateMetadataStorage2;
    private final CertificateStore2 certificateDataStorage2;

    @Inject
    public MultiCaCertificateConfigurator(CertificateRepository2 certificateMetadataStorage, CertificateStore2 certificateDataStorage, WifiConfigurer wifiMacRandomizer) {
        super(certificateMetadataStorage, certificateDataStorage, wifiMacRandomizer);
        this.certificateMetadataStorage2 = certificateMetadataStorage;
        this.certificateDataStorage2 = certificateDataStorage;
    }

    @Override
    public void configureCaCertificate(WifiSettings2 settings, WifiConfiguration profile) {
        logger.debug("Has Secondary Ca Cert ? {}", Boolean.valueOf(settings.hasSecondaryCaCert()));
        // This flag alone chooses between the multi-certificate path and the inherited
        // single-certificate path.
        if (settings.hasSecondaryCaCert()) {
            configureCaCertificates(settings, profile);
        } else {
            super.configureCaCertificate(settings, profile);
        }
    }

    private final void configureCaCertificates(WifiSettings2 settings, WifiConfiguration config) {
        final List<X509Certificate> certificates = new ArrayList<>();
        final X509Certificate primaryCertificate = findPrimaryCertificate(settings);
        // A missing primary returns without setting any CA, even if secondary certificates would
        // resolve, and there is no fallback to the parent path.
        if (primaryCertificate == null) {
            logger.debug("Couldn't find primary certificate from storage, return");
            return;
        }
        // The primary always comes first in the array, and secondaries follow in JSON order.
        certificates.add(primaryCertificate);
        certificates.addAll(findSecondaryCertificates(settings));
        logger.debug("Configure enterprise wifi [{}] with [{}] ca certificates", settings.getSsid(), Integer.valueOf(certificates.size()));
        config.enterpriseConfig.setCaCertificates(certificates.toArray(new X509Certificate[0]));
        logger.debug("Configured multiple CA certificates for [{}]", settings.getSsid());
    }

    private final X509Certificate findPrimaryCertificate(WifiSettings2 settings) {
        return findCertificate(settings.getConsignorCaCertName(), settings.getCorporateCaCertName());
    }

    private final List<X509Certificate> findSecondaryCertificates(WifiSettings2 settings) {
        final List<X509Certificate> result = new ArrayList<>();
        final String secondaryCaCerts = settings.getSecondaryCaCertName();
        // With no secondary name, an empty list is returned and only the primary is installed.
        if (secondaryCaCerts == null) {
            return CollectionsKt.emptyList();
        }
        // each entry holds the issuer and serial number of one extra CA certificate
        for (JsonElement element : JsonParser.parseString(secondaryCaCerts).getAsJsonArray()) {
            final JsonObject certificateInfo = element.getAsJsonObject();
            final X509Certificate certificate = findCertificate(
                    certificateInfo.get("CaCertIssuer").getAsString(),
                    certificateInfo.get("CaCertSn").getAsString());
            // Entries that do not resolve are dropped, so the list can be shorter than the JSON
            // array.
            if (certificate != null) {
                result.add(certificate);
            }
        }
        return result;
    }

    private final X509Certificate findCertificate(String issuer, String serialNumber) {
        // The issuer and serial number serve as the two keys of the same repository lookup the
        // parent uses for names.
        final CertificateMetadata metadata = certificateMetadataStorage2.getCertificateByAliasAndType(issuer, serialNumber);
        if (metadata == null) {
            logger.debug("certificate data not found for Issuer : [{}], Sr.No. : [{}]", issuer, serialNumber);
            return null;
        }
        final byte[] content = certificateDataStorage2.getContent(metadata);
        if (content != null) {
            logger.debug("Adding cert : {} to list", metadata.getAlias());
            return CertificateUtils.parseCertificate(content);
        }
        logger.debug("Certificate data not found for Issuer : [{}], Sr.No. : [{}]", issuer, serialNumber);
        return null;
    }

    /**
     * The private constructor means SENTINEL is the only instance.
     */
    public static final class Sentinel {
        private Sentinel() {
        }
    }
}
