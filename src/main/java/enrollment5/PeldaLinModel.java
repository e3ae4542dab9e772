/*
 * Carries the settings gathered for one enrollment as a value object: the certificates and their
 * password, site, device class and name, the dsUrls list, the enrollment URL, a rule id, the terms
 * flag and an auth token. Every field is set once in the constructor and read through a getter,
 * and equals, hashCode and toString are built over these fields.
 */
package enrollment5;

import com.google.common.base.Objects;

import java.net.URL;
import java.util.List;

public final class PeldaLinModel {
    private final String clientCertificate;
    /**
     * Both lists are stored as the references passed in. A caller that later changes a list also
     * changes what the getters return and what equals and hashCode see.
     */
    private final List<String> serverCertificates;
    private final String certificatePassword;
    private final String siteName;
    private final String deviceClass;
    private final String deviceName;
    private final List<String> dsUrls;
    private final URL enrollmentUrl;
    /**
     * Boxed, so it may be null when no rule id is given; equals and hashCode handle null through
     * Objects.equal and Objects.hashCode.
     */
    private final Integer addDeviceRuleId;
    private final boolean termsAccepted;
    private final String authToken;

    /**
     * No value is checked or copied, and any reference argument may be null. The
     * isTermsAndConditionAccepted argument is stored as termsAccepted.
     */
    public PeldaLinModel(String clientCertificate,
                                       List<String> serverCertificates,
                                       String certificatePassword,
                                       String siteName,
                                       String deviceClass,
                                       String deviceName,
                                       List<String> dsUrls,
                                       URL enrollmentUrl,
                                       Integer addDeviceRuleId,
                                       boolean isTermsAndConditionAccepted,
                                       String authToken) {
        this.clientCertificate = clientCertificate;
        this.serverCertificates = serverCertificates;
        this.certificatePassword = certificatePassword;
        this.siteName = siteName;
        this.deviceClass = deviceClass;
        this.deviceName = deviceName;
        this.dsUrls = dsUrls;
        this.enrollmentUrl = enrollmentUrl;
        this.addDeviceRuleId = addDeviceRuleId;
        this.termsAccepted = isTermsAndConditionAccepted;
        this.authToken = authToken;
    }


    public Integer getAddDeviceRuleId() {
        return addDeviceRuleId;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public String getClientCertificate() {
        return clientCertificate;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<String> getDsUrls() {
        return dsUrls;
    }
    public String getAuthToken(){
        return authToken;
    }

    public URL getEnrollmentUrl() {
        return enrollmentUrl;
    }

    public List<String> getServerCertificates() {
        return serverCertificates;
    }

    public String getSiteName() {
        return siteName;
    }

    public boolean isTermsAndConditionAccepted() {
        return termsAccepted;
    }

    /**
     * Only another PeldaLinModel can be equal. equals and hashCode use the same eleven fields, so
     * equal models always hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || PeldaLinModel.class != obj.getClass()) {
            return false;
        }
        PeldaLinModel other = (PeldaLinModel) obj;

        // The boolean flag is compared first with ==. Every other field goes through the
        // null-tolerant Objects.equal, and the lists compare element by element in order.
        return termsAccepted == other.termsAccepted
                && Objects.equal(clientCertificate, other.clientCertificate)
                && Objects.equal(serverCertificates, other.serverCertificates)
                && Objects.equal(certificatePassword, other.certificatePassword)
                && Objects.equal(siteName, other.siteName)
                && Objects.equal(deviceClass, other.deviceClass)
                && Objects.equal(deviceName, other.deviceName)
                && Objects.equal(dsUrls, other.dsUrls)
                && Objects.equal(enrollmentUrl, other.enrollmentUrl)
                && Objects.equal(addDeviceRuleId,other.addDeviceRuleId)
                && Objects.equal(authToken,other.authToken);
    }

    @Override
    public int hashCode() {
        // java.net.URL equals and hashCode may resolve host names, so comparing or hashing a model
        // with an enrollmentUrl can wait on a network lookup.
        return Objects.hashCode(
                clientCertificate,
                serverCertificates,
                certificatePassword,
                siteName,
                deviceClass,
                deviceName,
                dsUrls,
                enrollmentUrl,
                addDeviceRuleId,
                termsAccepted,
                authToken);
    }

    // certificatePassword is plaintext sensitive data, so it is masked;
    // authToken is left out.
    @Override
    public String toString() {

        // The remaining fields are joined by string concatenation, so a null value shows as null
        // and each list shows through its own toString.
        return "PeldaLinModel{"
                + "clientCertificate='" + clientCertificate + '\''
                + ", serverCertificate='" + serverCertificates + '\''
                + ", certificatePassword='*****'"
                + ", siteName='" + siteName + '\''
                + ", deviceClass='" + deviceClass + '\''
                + ", deviceName='" + deviceName + '\''
                + ", dsUrls=" + dsUrls
                + ", enrollmentUrl='" + enrollmentUrl + '\''
                + ", addDeviceRuleId=" + addDeviceRuleId
                + ", isTermsAndConditionAccepted=" + termsAccepted
                + '}';
    }
}
