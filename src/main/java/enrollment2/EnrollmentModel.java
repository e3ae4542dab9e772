/*
 * Immutable snapshot of the enrollment input plus validation results derived from it, built only
 * through the nested Builder. Some flags are side effects rather than direct settings: the
 * Builder(String) constructor checks the id format, setDeviceClass fills siteNameValid and
 * setSiteName fills serverUrlValid. A Builder can also be seeded from an existing model, carrying
 * every field over, including the server check, so a few values can be changed and the model
 * rebuilt.
 */
package enrollment2;

import app.util2.ValidationUtils;

public final class EnrollmentModel {
    private final String enrollmentId;
    private final String siteName;
    /**
     * Holds whatever the caller passed to setEnrollmentIdFlag; the model computes nothing for it.
     */
    private final boolean enrollmentIdFlag;
    private final String deviceClass;
    /**
     * Fixed when the builder is created from the enrollment id; no setter changes it later.
     */
    private final boolean formatValid;
    private final boolean hostNameValid;
    private final boolean enrollmentUrlValid;
    /**
     * Set by setDeviceClass from the device class value, not from siteName.
     */
    private final boolean siteNameValid;
    /**
     * Set by setSiteName from the site name value.
     */
    private final boolean serverUrlValid;
    private final String deviceName;
    /**
     * The three checks below each test one value, so for NOT_CHECKED or null all three return
     * false.
     */
    private final ServerCheck serverCheck;

    /**
     * What the URL check found at the enrolment URL: the deployment server answered, an HTTP (DSE)
     * server is reachable there, or neither. NOT_CHECKED when no URL check ran.
     */
    public enum ServerCheck {
        NOT_CHECKED,
        CONNECTED,
        REACHABLE,
        FAILED
    }

    public boolean isConnectionSuccessful() {
        return serverCheck == ServerCheck.CONNECTED;
    }

    public boolean isServerReachable() {
        return serverCheck == ServerCheck.REACHABLE;
    }

    public boolean isConnectionFailed() {
        return serverCheck == ServerCheck.FAILED;
    }

    public String getEnrollmentId() {
        return enrollmentId;
    }

    public boolean isSiteNameValid() {
        return siteNameValid;
    }

    public boolean isServerUrlValid() {
        return serverUrlValid;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isEnrollmentUrlValid() {
        return enrollmentUrlValid;
    }

    public boolean isEnrollmentIdFlag() {
        return enrollmentIdFlag;
    }

    public String getSiteName() {
        return siteName;
    }

    public boolean isFormatValid() {
        return formatValid;
    }

    public boolean isHostNameValid() {
        return hostNameValid;
    }

    /**
     * Leaves out formatValid, siteNameValid, serverUrlValid and serverCheck.
     */
    @Override
    public String toString() {
        return "EnrollmentModel{"
                + "enrollmentId="
                + enrollmentId
                + ", siteName="
                + siteName
                + ", deviceClass="
                + deviceClass
                + ", isEnrollmentId="
                + enrollmentIdFlag
                + ", hostNameValid="
                + hostNameValid
                + ", enrollmentUrlValid="
                + enrollmentUrlValid
                + ", deviceName="
                + deviceName
                + '}';
    }

    /**
     * Copies values through the Builder's static readers, except serverCheck, which is read
     * straight from the builder field.
     */
    private EnrollmentModel(Builder builder) {
        this.enrollmentId = Builder.getEnrollmentId(builder);
        this.siteName = Builder.getSiteName(builder);
        this.deviceClass = Builder.getDeviceClass(builder);
        this.formatValid = Builder.isFormatValid(builder);
        this.enrollmentIdFlag = Builder.isEnrollmentIdFlag(builder);
        this.hostNameValid = Builder.isHostNameValid(builder);
        this.enrollmentUrlValid = Builder.isEnrollmentUrlValid(builder);
        this.siteNameValid = Builder.isSiteNameValid(builder);
        this.serverUrlValid = Builder.isServerUrlValid(builder);
        this.deviceName = Builder.getDeviceName(builder);
        this.serverCheck = builder.serverCheck;
    }

    public static class Builder {
        private final String enrollmentId;
        private String siteName;
        private boolean enrollmentIdFlag;
        private String deviceClass;
        private final boolean formatValid;
        private boolean hostNameValid;
        private boolean enrollmentUrlValid;
        private boolean siteNameValid;
        private boolean serverUrlValid;
        private String deviceName;
        /**
         * Starts as NOT_CHECKED, so a model built without setServerCheck reports no server state.
         */
        private ServerCheck serverCheck = ServerCheck.NOT_CHECKED;

        /**
         * The only constructor that validates; formatValid comes from this exact id string,
         * untrimmed.
         */
        public Builder(String enrollmentId) {
            this.enrollmentId = enrollmentId;
            this.formatValid = ValidationUtils.isFormatValid(enrollmentId);
        }

        /**
         * Takes every stored value, derived flags included, without re-running any validation.
         */
        public Builder(EnrollmentModel model) {
            this.enrollmentId = model.getEnrollmentId();
            this.formatValid = model.isFormatValid();
            this.siteName = model.getSiteName();
            this.deviceClass = model.getDeviceClass();
            this.enrollmentIdFlag = model.isEnrollmentIdFlag();
            this.hostNameValid = model.isHostNameValid();
            this.enrollmentUrlValid = model.isEnrollmentUrlValid();
            this.siteNameValid = model.isSiteNameValid();
            this.serverUrlValid = model.isServerUrlValid();
            this.deviceName = model.getDeviceName();
            this.serverCheck = model.serverCheck;
        }

        public EnrollmentModel build() {
            return new EnrollmentModel(this);
        }

        /**
         * Also recomputes siteNameValid from this device class; a later call overwrites both the
         * value and the flag.
         */
        public Builder setDeviceClass(String deviceClass) {
            this.deviceClass = deviceClass;
            this.siteNameValid = ValidationUtils.isSiteNameValid(deviceClass);
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        /**
         * Also recomputes serverUrlValid from this site name through
         * ValidationUtils.isServerUrlValid.
         */
        public Builder setSiteName(String siteName) {
            this.siteName = siteName;
            this.serverUrlValid = ValidationUtils.isServerUrlValid(siteName);
            return this;
        }

        /**
         * Setters like this store the flag as given; the caller has already done the check.
         */
        public Builder setHostNameValid(boolean hostNameValid) {
            this.hostNameValid = hostNameValid;
            return this;
        }

        public Builder setEnrollmentIdFlag(boolean enrollmentIdFlag) {
            this.enrollmentIdFlag = enrollmentIdFlag;
            return this;
        }

        public Builder setServerCheck(ServerCheck serverCheck) {
            this.serverCheck = serverCheck;
            return this;
        }

        public Builder setEnrollmentUrlValid(boolean enrollmentUrlValid) {
            this.enrollmentUrlValid = enrollmentUrlValid;
            return this;
        }

        /**
         * Static readers used by the model constructor to pull each value out of a builder.
         */
        static String getDeviceClass(Builder builder) {
            return builder.deviceClass;
        }

        static boolean isSiteNameValid(Builder builder) {
            return builder.siteNameValid;
        }

        static String getDeviceName(Builder builder) {
            return builder.deviceName;
        }

        static String getEnrollmentId(Builder builder) {
            return builder.enrollmentId;
        }

        static boolean isEnrollmentUrlValid(Builder builder) {
            return builder.enrollmentUrlValid;
        }

        static boolean isHostNameValid(Builder builder) {
            return builder.hostNameValid;
        }

        static boolean isFormatValid(Builder builder) {
            return builder.formatValid;
        }

        static boolean isEnrollmentIdFlag(Builder builder) {
            return builder.enrollmentIdFlag;
        }

        static String getSiteName(Builder builder) {
            return builder.siteName;
        }

        static boolean isServerUrlValid(Builder builder) {
            return builder.serverUrlValid;
        }
    }
}
