/*
 * Immutable result of a discovery reply: Gson fills the six fields from the PascalCase JSON keys
 * named in @SerializedName. equals, hashCode and toString all cover the same six fields.
 */
package app.discovery.model;

import com.google.common.base.Objects;

import com.google.gson.annotations.SerializedName;

public final class DiscoveryResponse {

    @SerializedName("DeploymentServices")
    private final String deploymentServices;

    @SerializedName("EnrollmentServers")
    private final String enrollmentServers;

    @SerializedName("RuleTag")
    private final String ruleTag;

    /**
     * Integer rather than int, so a missing key leaves null instead of 0.
     */
    @SerializedName("SecurityProfile")
    private final Integer securityProfile;

    /**
     * The JSON key "RootCertificate" maps to a field with a different Java name.
     */
    @SerializedName("RootCertificate")
    private final String serverCertificate;

    @SerializedName("SiteName")
    private final String siteName;

    /**
     * The parameter order differs from the field order: the certificate comes first and the site
     * name last.
     */
    public DiscoveryResponse(String serverCertificate,
                             String deploymentServices,
                             String enrollmentServers,
                             String ruleTag,
                             Integer securityProfile,
                             String siteName) {
        this.serverCertificate = serverCertificate;
        this.deploymentServices = deploymentServices;
        this.enrollmentServers = enrollmentServers;
        this.ruleTag = ruleTag;
        this.securityProfile = securityProfile;
        this.siteName = siteName;
    }

    public String getDeploymentServices() {
        return deploymentServices;
    }

    public String getEnrollmentServers() {
        return enrollmentServers;
    }

    public String getRuleTag() {
        return ruleTag;
    }

    public Integer getSecurityProfile() {
        return securityProfile;
    }

    public String getServerCertificate() {
        return serverCertificate;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match; the class is final, so no subclass can compare equal.
        if (o == null || o.getClass() != DiscoveryResponse.class) {
            return false;
        }
        final DiscoveryResponse that = (DiscoveryResponse) o;
        // Objects.equal is null-safe, so two absent fields count as equal.
        return Objects.equal(serverCertificate, that.serverCertificate) &&
                Objects.equal(deploymentServices, that.deploymentServices) &&
                Objects.equal(enrollmentServers, that.enrollmentServers) &&
                Objects.equal(ruleTag, that.ruleTag) &&
                Objects.equal(securityProfile, that.securityProfile) &&
                Objects.equal(siteName, that.siteName);
    }

    public String getSiteName() {
        return siteName;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash equally.
        return Objects.hashCode(serverCertificate, deploymentServices, enrollmentServers, ruleTag, securityProfile, siteName);
    }

    @Override
    public String toString() {
        // The certificate string is printed in full, and securityProfile is quoted like the
        // strings.
        return "DiscoveryResponse{" +
                "serverCertificate='" + serverCertificate + "\'" +
                ", deploymentServices='" + deploymentServices + "\'" +
                ", enrollmentServers='" + enrollmentServers + "\'" +
                ", ruleTag='" + ruleTag + "\'" +
                ", securityProfile='" + securityProfile + "\'" +
                ", siteName='" + siteName + "\'" +
                "}";
    }

}
