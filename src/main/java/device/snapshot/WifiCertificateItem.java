/*
 * Builds the WifiCertificateInformation entry describing the certificates of the current Wi-Fi
 * network. buildCertificateInfo looks up the stored settings for the SSID. It then joins the root
 * CA fields, the user certificate fields and any secondary CA fields. Each issuer is passed
 * through resolveIssuer, which prefers the issuer named in the stored certificate.
 * buildSecondaryCertInfo reads the secondary CA entries from a JSON array held in the settings.
 * When Wi-Fi is off, no SSID is known or no settings match, the fixed empty template is returned.
 */
package device.snapshot;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.inject.Inject;
import javax.security.auth.x500.X500Principal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.netinfo.ConnectivityState;
import app.util2.KeyValueStore;
import app.util2.Password;
import app.util2.StringUtils;
import certificate.CertificateMetadata;
import certificate.CertificateDataSource;
import certificate.CertificateUtils;
import wifi.WifiSettings2;
import wifi.WifiSettingsStore;

public final class WifiCertificateItem extends SnapshotItem {
    public static final Companion COMPANION = new Companion();
    /**
     * Template with all four root and user fields empty. It is returned whenever no network
     * settings can be matched.
     */
    private static final String EMPTY_CERT_INFO = "RootCertificateSerialNumber=;RootCertificateIssuer=;UserCertificateSerialNumber=;UserCertificateIssuer=";
    private static final Logger LOG;
    private static final String SECONDARY_ROOT_ISSUER_KEY = "SecondaryRootCertIssuer";
    private static final String SECONDARY_ROOT_SERIAL_KEY = "SecondaryRootCertSerial";
    private final CertificateDataSource certificateMetadataStorage;
    private final ConnectivityState networkInfo;
    private static final String WIFI_CERT_KEY = "WifiCertificateInformation";
    private static final String ROOT_SERIAL_KEY = "RootCertificateSerialNumber";
    private static final String ROOT_ISSUER_KEY = "RootCertificateIssuer";
    private static final String USER_SERIAL_KEY = "UserCertificateSerialNumber";
    private static final String USER_ISSUER_KEY = "UserCertificateIssuer";
    private final WifiSettingsStore wifiSettingsStorage;

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        Logger logger = LoggerFactory.getLogger(WifiCertificateItem.class);
        LOG = logger;
    }

    @Inject
    public WifiCertificateItem(ConnectivityState networkInfo, WifiSettingsStore wifiSettingsStorage, CertificateDataSource certificateMetadataStorage) {
        this.networkInfo = networkInfo;
        this.wifiSettingsStorage = wifiSettingsStorage;
        this.certificateMetadataStorage = certificateMetadataStorage;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    public final String buildCertificateInfo() {
        String rootCaUserCert;
        WifiSettings2 wifiSettings;
        String SSID;
        String networkName = this.networkInfo.getNetworkName();
        // With Wi-Fi disabled the network name is discarded, which leads to the empty template
        // below.
        if (!this.networkInfo.isWifiEnabled()) {
            networkName = null;
        }
        if (networkName == null || networkName.length() == 0) {
            LOG.info("SSID is null or empty.");
            return EMPTY_CERT_INFO;
        }
        // The SSID is normalized with StringUtils.normalize before the lookup, so stored settings
        // are matched against that normalized form.
        WifiSettings2 wifiSettings2 = this.wifiSettingsStorage.findNetworkBySsid(StringUtils.normalize(networkName));
        if (wifiSettings2 == null) {
            LOG.info("No WiFi settings found for SSID: {}", networkName);
            return EMPTY_CERT_INFO;
        }
        // Root fields are filled only when the settings report a CA certificate. The serial field
        // is the corporate CA name, and the issuer is resolved from the consignor CA name.
        WifiSettings2 wifiSettings3 = wifiSettings2.hasCaCertificate() ? wifiSettings2 : null;
        if (wifiSettings3 != null) {
            String serialNumber = wifiSettings3.getCorporateCaCertName();
            String issuer = wifiSettings3.getConsignorCaCertName();
            String resolvedIssuer = resolveIssuer(serialNumber, issuer);
            // The root section ends with a semicolon so the user section can follow it directly.
            rootCaUserCert = "RootCertificateSerialNumber=" + wifiSettings3.getCorporateCaCertName() + ";RootCertificateIssuer=" + resolvedIssuer + ";";
        } else {
            rootCaUserCert = null;
        }
        if (rootCaUserCert == null) {
            // When there is no root CA, both root keys are still written, empty, so the field
            // layout stays the same.
            rootCaUserCert = "RootCertificateSerialNumber=;RootCertificateIssuer=;";
        }
        if (wifiSettings2.hasUserCertificate()) {
            wifiSettings = wifiSettings2;
        } else {
            wifiSettings = null;
        }
        if (wifiSettings != null) {
            String serialNumber2 = wifiSettings.getUserCertKey();
            String issuer2 = wifiSettings.getUserCertName();
            String resolvedIssuer2 = resolveIssuer(serialNumber2, issuer2);
            // The user section has no trailing semicolon; each secondary entry brings its own
            // leading semicolon.
            SSID = "UserCertificateSerialNumber=" + wifiSettings.getUserCertKey() + ";UserCertificateIssuer=" + resolvedIssuer2;
        } else {
            SSID = null;
        }
        if (SSID == null) {
            SSID = "UserCertificateSerialNumber=;UserCertificateIssuer=";
        }
        // wifiSettings2 is reused as the source of the secondary entries. It is nulled when the
        // settings flag no secondary CA, so buildSecondaryCertInfo runs only when that flag is
        // set.
        if (!wifiSettings2.hasSecondaryCaCert()) {
            wifiSettings2 = null;
        }
        String secondaryCaCertInfo = "";
        if (wifiSettings2 != null) {
            String buildSecondaryCertInfo = buildSecondaryCertInfo(wifiSettings2);
            if (buildSecondaryCertInfo != null) {
                secondaryCaCertInfo = buildSecondaryCertInfo;
            }
        }
        // Example with a root CA of serial S1 and issuer I1 and no user certificate:
        // RootCertificateSerialNumber=S1;RootCertificateIssuer=I1;UserCertificateSerialNumber=;UserCertificateIssuer=
        return rootCaUserCert + SSID + secondaryCaCertInfo;
    }

    @Override
    public void add(KeyValueStore items) {
        // A null store is ignored, and nothing is built.
        if (items != null) {
            items.putString(getName(), buildCertificateInfo());
        }
    }

    @Override
    public String getName() {
        return WIFI_CERT_KEY;
    }

    /**
     * Returns the issuer read from the stored certificate, or the given issuer when it cannot be resolved.
     */
    public final String resolveIssuer(String certificateSn, String certificateIssuer) {
        // The issuer argument is passed as the alias and the serial as the type.
        CertificateMetadata secondaryRootCertMetadata = this.certificateMetadataStorage.getCertificateByAliasAndType(certificateIssuer, certificateSn);
        if (secondaryRootCertMetadata != null) {
            byte[] content = this.certificateMetadataStorage.getContent(secondaryRootCertMetadata);
            if (content != null) {
                // The credentials are used only to parse the stored content, and they are cleared
                // after the issuer has been read.
                Password credentials = this.certificateMetadataStorage.getCredentials(secondaryRootCertMetadata);
                Certificate certificate = CertificateUtils.parseCertificateWithCredentials(content, credentials);
                X509Certificate x509Certificate = null;
                // A certificate that is not X.509, or one without an issuer principal, leaves the
                // given issuer unchanged.
                if (certificate instanceof X509Certificate) {
                    x509Certificate = (X509Certificate) certificate;
                }
                if (x509Certificate != null) {
                    X500Principal issuerX500Principal = x509Certificate.getIssuerX500Principal();
                    if (issuerX500Principal != null) {
                        String it = issuerX500Principal.toString();
                        if (it != null) {
                            // The issuer becomes the X500Principal string form of the
                            // certificate's issuer distinguished name.
                            certificateIssuer = it;
                        }
                    }
                }
                if (credentials != null) {
                    credentials.clear();
                }
                return certificateIssuer;
            }
        }
        // When no metadata or no content is found, the caller's issuer is returned as given.
        return certificateIssuer;
    }

    public final String buildSecondaryCertInfo(WifiSettings2 wifiSettings) {
        // The secondary CA name field holds a JSON array of objects. Gson throws if the text is
        // malformed or is not an array, and the exception reaches the caller.
        Iterable<JsonElement> allInfo = JsonParser.parseString(wifiSettings.getSecondaryCaCertName()).getAsJsonArray();
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (JsonElement additionalInfo : allInfo) {
            // The index counts every array element, skipped ones included, so suffixes can have
            // gaps: if element 0 lacks CaCertSn, the first pair written is numbered 1.
            int i = index;
            index++;
            JsonObject snapshot = additionalInfo.getAsJsonObject();
            JsonElement entry = snapshot.get("CaCertIssuer");
            String secondaryRootIssuer = entry != null ? entry.getAsString() : null;
            JsonElement entry2 = snapshot.get("CaCertSn");
            String secondaryRootSerial = entry2 != null ? entry2.getAsString() : null;
            // An entry missing either CaCertIssuer or CaCertSn is skipped.
            if (secondaryRootSerial != null && secondaryRootIssuer != null) {
                String resolvedIssuer = resolveIssuer(secondaryRootSerial, secondaryRootIssuer);
                // Each pair starts with a semicolon so it appends directly after the user section,
                // for example ;SecondaryRootCertSerial0=S;SecondaryRootCertIssuer0=I
                builder.append(";SecondaryRootCertSerial" + i + "=" + secondaryRootSerial + ";");
                builder.append("SecondaryRootCertIssuer" + i + "=" + resolvedIssuer);
            }
        }
        // Returns an empty string when no entry has both fields.
        return builder.toString();
    }
}
