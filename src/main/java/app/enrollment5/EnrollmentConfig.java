/*
 * Immutable holder for the enrollment id, site, tag, server address, secure flag and device name
 * that the enrollment task builds from its queue values and then uses either to connect directly
 * or to look up a rule.
 */
package app.enrollment5;

import app.util2.StringUtils;

public class EnrollmentConfig {
    private final String enrollmentId;
    private final String siteName;
    private final String tagName;
    private final String serverAddress;
    private final boolean secure;
    private final String deviceName;

    /**
     * Leaves the connection marked secure; the six-argument constructor lets the caller choose.
     */
    public EnrollmentConfig(String enrollmentId, String siteName, String tagName,
                            String serverAddress,
                            String deviceName) {
        this.enrollmentId = enrollmentId;
        this.siteName = siteName;
        this.tagName = tagName;
        this.serverAddress = serverAddress;
        this.secure = true;
        this.deviceName = deviceName;
    }

    public EnrollmentConfig(String enrollmentId, String siteName, String tagName,
                            String serverAddress,
                            boolean secure,
                            String deviceName) {
        this.enrollmentId = enrollmentId;
        this.siteName = siteName;
        this.tagName = tagName;
        this.serverAddress = serverAddress;
        this.secure = secure;
        this.deviceName = deviceName;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEnrollmentId() {
        return enrollmentId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * True only for a non-empty address; the enrollment task connects directly in that case and
     * otherwise resolves a rule.
     */
    public boolean hasServerAddress() {
        return StringUtils.isNotEmpty(serverAddress);
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * Leaves out the server address and the secure flag.
     */
    @Override
    public String toString() {
        return "EnrollmentConfig{" +
                "enrollmentId='" + enrollmentId + '\'' +
                ", siteName='" + siteName + '\'' +
                ", tagName='" + tagName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }
}
