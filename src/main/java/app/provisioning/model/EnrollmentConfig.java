/*
 * Immutable enrollment settings that Gson maps under the names in the annotations, built in code
 * through a staged builder. builder() returns an EnrollmentConfigBuilder typed as ConfigStartStep.
 * Each step method stores its value and returns the same builder typed as the next step interface,
 * so callers set values in the fixed order start, deviceGmsCertified, oemAgent, snapshot,
 * acceptedTermsUrl, then build. The private constructor copies the builder's fields through its
 * static accessors, and equals and hashCode cover all seven fields.
 */
package app.provisioning.model;

import com.google.common.base.Objects;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * <p>Configuration model for device enrollment</p>
 */
public final class EnrollmentConfig {
    /**
     * addDeviceRuleId is a boxed Integer, so it can be absent (null), unlike the two primitive
     * flags, which default to false.
     */
    @SerializedName(value = "AddDeviceRuleId")
    private final Integer addDeviceRuleId;
    @SerializedName(value = "AddDeviceRuleTag")
    private final String addDeviceRuleTag;
    @SerializedName(value = "EnrollmentPolicyPin")
    private final String enrollmentPolicyPin;
    @SerializedName(value = "AcceptedTermsAndConditionsUrl")
    private final String acceptedTermsUrl;
    @SerializedName(value = "IsDeviceGmsCertified")
    private final boolean deviceGmsCertified;
    @SerializedName(value = "IsOemAgent")
    private final boolean oemAgent;
    @SerializedName(value = "Snapshot")
    private final JsonObject snapshot;

    /**
     * @return step builder
     */
    public static ConfigStartStep builder() {
        // The new builder starts with every reference null and both flags false. At the start step
        // only one of pin, rule tag or rule id can be set, because each returns DeviceGmsStep,
        // which offers no way back.
        return new EnrollmentConfigBuilder();
    }

    @Override
    public boolean equals(Object thatObject) {
        boolean result = true;
        if (this == thatObject) {
            return result;
        }
        // Requires the exact runtime class, then compares the two flags first and the five
        // nullable fields with Guava's null-safe Objects.equal, so two nulls match.
        if (thatObject == null || EnrollmentConfig.class != thatObject.getClass()) {
            result = false;
        } else {
            EnrollmentConfig that = (EnrollmentConfig) thatObject;
            if (!(deviceGmsCertified == that.deviceGmsCertified &&
                    oemAgent == that.oemAgent &&
                    Objects.equal(addDeviceRuleId, that.addDeviceRuleId) &&
                    Objects.equal(addDeviceRuleTag, that.addDeviceRuleTag) &&
                    Objects.equal(enrollmentPolicyPin, that.enrollmentPolicyPin) &&
                    Objects.equal(acceptedTermsUrl, that.acceptedTermsUrl) &&
                    Objects.equal(snapshot, that.snapshot))) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal configs get equal hashes.
        return Objects.hashCode(addDeviceRuleId,
                addDeviceRuleTag,
                enrollmentPolicyPin, acceptedTermsUrl,
                deviceGmsCertified, oemAgent,
                snapshot);
    }

    /**
     * Copies references only, so the snapshot JsonObject is the same object the caller passed to
     * the builder.
     */
    private EnrollmentConfig(EnrollmentConfigBuilder builder) {
        this.addDeviceRuleId = EnrollmentConfigBuilder.getAddDeviceRuleId(builder);
        this.addDeviceRuleTag = EnrollmentConfigBuilder.getAddDeviceRuleTag(builder);
        this.acceptedTermsUrl = EnrollmentConfigBuilder.getAcceptedTermsUrl(builder);
        this.deviceGmsCertified = EnrollmentConfigBuilder.getDeviceGmsCertified(builder);
        this.oemAgent = EnrollmentConfigBuilder.getOemAgent(builder);
        this.snapshot = EnrollmentConfigBuilder.getSnapshot(builder);
        this.enrollmentPolicyPin = EnrollmentConfigBuilder.getEnrollmentPolicyPin(builder);
    }

    // Builder step interfaces
    public interface ConfigStartStep {
        /**
         * First step: set at most one of the pin, rule tag or rule id, or call skipOptional to set
         * none; every choice leads to DeviceGmsStep.
         */
        DeviceGmsStep enrollmentPolicyPin(String val);

        DeviceGmsStep addDeviceRuleTag(String val);

        DeviceGmsStep addDeviceRuleId(Integer val);

        DeviceGmsStep skipOptional();
    }

    public interface DeviceGmsStep {
        OemAgentStep deviceGmsCertified(boolean val);
    }

    public interface OemAgentStep {
        SnapshotStep oemAgent(boolean val);
    }

    public interface SnapshotStep {
        AcceptedTermsStep snapshot(JsonObject val);
    }

    public interface AcceptedTermsStep {
        ConfigBuildStep acceptedTermsUrl(String val);
    }

    /**
     * Terminal step. build can be called again on the same builder and yields a new, equal config
     * each time.
     */
    public interface ConfigBuildStep {
        EnrollmentConfig build();
    }

    /**
     * One mutable object implements every step interface, so each step method returns this. Its
     * constructor is private and is called only from builder().
     */
    public static final class EnrollmentConfigBuilder
            implements DeviceGmsStep, OemAgentStep, AcceptedTermsStep, ConfigStartStep, SnapshotStep, ConfigBuildStep {
        private Integer addDeviceRuleId;
        private String addDeviceRuleTag;
        private String enrollmentPolicyPin;
        private String acceptedTermsUrl;
        private boolean deviceGmsCertified;
        private boolean oemAgent;
        private JsonObject snapshot;

        private EnrollmentConfigBuilder() {
        }

        static String getEnrollmentPolicyPin(EnrollmentConfigBuilder builderInst) { return builderInst.enrollmentPolicyPin; }

        static Integer getAddDeviceRuleId(EnrollmentConfigBuilder builderInst) {
            return builderInst.addDeviceRuleId;
        }

        static String getAddDeviceRuleTag(EnrollmentConfigBuilder builderInst) {
            return builderInst.addDeviceRuleTag;
        }

        static boolean getDeviceGmsCertified(EnrollmentConfigBuilder builderInst) {
            return builderInst.deviceGmsCertified;
        }

        static boolean getOemAgent(EnrollmentConfigBuilder builderInst) {
            return builderInst.oemAgent;
        }

        static JsonObject getSnapshot(EnrollmentConfigBuilder builderInst) {
            return builderInst.snapshot;
        }

        static String getAcceptedTermsUrl(EnrollmentConfigBuilder builderInst) {
            return builderInst.acceptedTermsUrl;
        }

        @Override
        public DeviceGmsStep enrollmentPolicyPin(String val) {
            this.enrollmentPolicyPin = val;
            return this;
        }

        @Override
        public DeviceGmsStep addDeviceRuleTag(String val) {
            this.addDeviceRuleTag = val;
            return this;
        }

        @Override
        public DeviceGmsStep addDeviceRuleId(Integer val) {
            this.addDeviceRuleId = val;
            return this;
        }

        /**
         * Leaves pin, rule tag and rule id null and moves on to the required steps.
         */
        @Override
        public DeviceGmsStep skipOptional() {
            return this;
        }

        @Override
        public OemAgentStep deviceGmsCertified(boolean val) {
            this.deviceGmsCertified = val;
            return this;

        }

        @Override
        public SnapshotStep oemAgent(boolean val) {
            this.oemAgent = val;
            return this;

        }

        @Override
        public AcceptedTermsStep snapshot(JsonObject val) {
            this.snapshot = val;
            return this;

        }

        @Override
        public ConfigBuildStep acceptedTermsUrl(String val) {
            this.acceptedTermsUrl = val;
            return this;

        }

        /**
         * Builds from the builder's current state with no validation, so a null snapshot or terms
         * URL passes straight through.
         */
        @Override
        public EnrollmentConfig build() {
            return new EnrollmentConfig(this);
        }
    }
}
