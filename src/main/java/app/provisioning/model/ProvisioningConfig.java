/*
 * Carries the settings for a provisioning flow, which Gson maps under the names in the
 * annotations: client and server certificates, the certificate password, site, rule tag, device
 * name, deployment server addresses, account type, enrolled user email and a token. Every field is
 * set once in the constructor and read through getters. equals and hashCode use nine of the ten
 * fields; mgpaToken is left out, so two configs that differ only in it are equal and hash alike.
 */
package app.provisioning.model;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Configuration for the Provisioning flow
 */
public class ProvisioningConfig {
    @SerializedName(value = "ClientCertificate")
    private final String clientCertificate;
    /**
     * Both lists keep the caller's references, and their getters return them as they are. A later
     * change to either list shows through this config and alters its equals and hashCode results.
     */
    @SerializedName(value = "ServerCertificates")
    private final List<String> serverCertificates;
    @SerializedName(value = "CertificatePassword")
    private final String certificatePassword;
    @SerializedName(value = "SiteName")
    private final String siteName;
    @SerializedName(value = "RuleTag")
    private final String ruleTag;
    @SerializedName(value = "DeviceName")
    private final String deviceName;
    @SerializedName(value = "DeploymentServerAddresses")
    private final List<String> deploymentServerAddresses;
    @SerializedName(value = "AndroidAccountType")
    private final String androidAccountType;
    @SerializedName(value = "EnrolledUserEmail")
    private final String enrolledUserEmail;
    @SerializedName(value = "MgpaToken")
    private final String mgpaToken;

    /**
     * No argument is checked, so any field, including the lists, may be null; the null-safe
     * comparisons in equals and hashCode accept that.
     */
    public ProvisioningConfig(String clientCertificate, List<String> serverCertificates, String certificatePassword,
                              String siteName, String ruleTag, String deviceName, List<String> deploymentServerAddresses,
                              String androidAccountType, String enrolledUserEmail, String mgpaToken) {
        this.clientCertificate = clientCertificate;
        this.serverCertificates = serverCertificates;
        this.certificatePassword = certificatePassword;
        this.siteName = siteName;
        this.ruleTag = ruleTag;
        this.deviceName = deviceName;
        this.deploymentServerAddresses = deploymentServerAddresses;
        this.androidAccountType = androidAccountType;
        this.enrolledUserEmail = enrolledUserEmail;
        this.mgpaToken = mgpaToken;
    }

    public String getAndroidAccountType() {
        return androidAccountType;
    }

    public String getEnrolledUserEmail() {
        return enrolledUserEmail;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public String getClientCertificate() {
        return clientCertificate;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMgpaToken() {
        return mgpaToken;
    }

    public String getRuleTag() {
        return ruleTag;
    }

    public List<String> getDeploymentServerAddresses() {
        return deploymentServerAddresses;
    }

    public List<String> getServerCertificates() {
        return serverCertificates;
    }

    public String getSiteName() {
        return siteName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProvisioningConfig that = (ProvisioningConfig) o;
        // Guava's Objects.equal treats two nulls as equal. The lists compare element by element
        // and in order through List.equals.
        return Objects.equal(clientCertificate, that.clientCertificate) &&
                Objects.equal(serverCertificates, that.serverCertificates) &&
                Objects.equal(certificatePassword, that.certificatePassword) &&
                Objects.equal(siteName, that.siteName) &&
                Objects.equal(ruleTag, that.ruleTag) &&
                Objects.equal(deviceName, that.deviceName) &&
                Objects.equal(deploymentServerAddresses, that.deploymentServerAddresses) &&
                Objects.equal(androidAccountType, that.androidAccountType) &&
                Objects.equal(enrolledUserEmail, that.enrolledUserEmail);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps the two consistent.
        return Objects.hashCode(clientCertificate, serverCertificates, certificatePassword, siteName, ruleTag, deviceName, deploymentServerAddresses, androidAccountType, enrolledUserEmail);
    }
}
