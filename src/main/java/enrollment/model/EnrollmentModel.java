/*
 * Holds an immutable set of enrollment values made by a staged builder. Callers start with
 * builder(), set the required URL, add any optional pin, device-rule or token values, then call
 * build(). build() rejects a missing URL and the private constructor copies each builder field
 * through the static read helpers. Models and builders both compare, hash and print all six
 * fields, so two models built from the same values are equal.
 */
package enrollment.model;

import androidx.annotation.Nullable;

import java.net.URL;

public final class EnrollmentModel {

    /**
     * Never null in a built model, because build() throws before the constructor runs when the URL
     * is unset.
     */
    private final URL url;

    /**
     * Boxed so that an unset rule id stays null, while the int setter always stores a non-null
     * value; for example, setAddDeviceRuleId(0) stores Integer 0, which differs from null.
     */
    @Nullable
    private final Integer addDeviceRuleId;

    @Nullable
    private final String addDeviceRuleTag;

    @Nullable
    private final String enrollmentPin;

    @Nullable
    private final String termsAndConditionsAcceptedByUser;

    @Nullable
    private final String authToken;

    /**
     * First stage of the builder chain: setUrl returns an OptionalFieldSetter, so a chain typed
     * through this interface sets the URL before it can reach the optional setters.
     */
    public interface UrlSetter {

        OptionalFieldSetter setUrl(final URL url);
    }

    /**
     * Second stage: each setter returns the full Builder, so the chain can then reach
     * setAuthToken, setTermsAndConditionsAcceptedByUser and build().
     */
    public interface OptionalFieldSetter {

        Builder setEnrollmentPin(final String enrollmentPin);

        Builder setAddDeviceRuleTag(final String addDeviceRuleTag);

        Builder setAddDeviceRuleId(final int addDeviceRuleId);
    }

    /**
     * Null when the builder never called setAddDeviceRuleId.
     */
    @Nullable
    public Integer getAddDeviceRuleId() {
        return addDeviceRuleId;
    }

    @Nullable
    public String getAddDeviceRuleTag() {
        return addDeviceRuleTag;
    }

    @Nullable
    public String getAuthToken() {
        return authToken;
    }

    @Nullable
    public String getEnrollmentPin() {
        return enrollmentPin;
    }

    @Nullable
    public String getTermsAndConditionsAcceptedByUser() {
        return termsAndConditionsAcceptedByUser;
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Uses an exact class match and null-safe Guava equality on all six fields, so two models that
     * both leave a field null still count as equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || EnrollmentModel.class != obj.getClass()) {
            return false;
        }
        final EnrollmentModel other = (EnrollmentModel) obj;
        return com.google.common.base.Objects.equal(this.termsAndConditionsAcceptedByUser, other.termsAndConditionsAcceptedByUser)
                && com.google.common.base.Objects.equal(this.authToken, other.authToken)
                && com.google.common.base.Objects.equal(this.addDeviceRuleId, other.addDeviceRuleId)
                && com.google.common.base.Objects.equal(this.enrollmentPin, other.enrollmentPin)
                && com.google.common.base.Objects.equal(this.addDeviceRuleTag, other.addDeviceRuleTag)
                && com.google.common.base.Objects.equal(this.url, other.url);
    }

    /**
     * Hashes the same six fields that equals compares, which keeps equal models in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return com.google.common.base.Objects.hashCode(termsAndConditionsAcceptedByUser, authToken, addDeviceRuleId, enrollmentPin,
                addDeviceRuleTag, url);
    }

    /**
     * Prints every field as stored; unset fields print as the text null.
     */
    @Override
    public String toString() {
        return "EnrollmentModel{" +
                "termsAndConditionsAcceptedByUser='" + this.termsAndConditionsAcceptedByUser + '\'' +
                ", authToken='" + this.authToken + '\'' +
                ", addDeviceRuleId=" + this.addDeviceRuleId +
                ", enrollmentPin=" + this.enrollmentPin +
                ", addDeviceRuleTag='" + this.addDeviceRuleTag + '\'' +
                ", url=" + this.url +
                '}';
    }

    /**
     * Only build() calls this, after its URL check, so the url field here is never null.
     */
    private EnrollmentModel(final Builder builder) {
        this.url = Builder.readUrl(builder);
        this.addDeviceRuleId = Builder.readAddDeviceRuleId(builder);
        this.addDeviceRuleTag = Builder.readAddDeviceRuleTag(builder);
        this.enrollmentPin = Builder.readEnrollmentPin(builder);
        this.termsAndConditionsAcceptedByUser = Builder.readTermsAndConditionsAcceptedByUser(builder);
        this.authToken = Builder.readAuthToken(builder);
    }

    /**
     * Returns the builder typed as Builder rather than UrlSetter, so setters can be called in any
     * order; the URL rule is checked only in build().
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable, reusable holder. Every field stays null until its setter runs, and build() copies
     * the current references into a new model.
     */
    public static final class Builder implements UrlSetter, OptionalFieldSetter {
        @Nullable
        private URL url;

        @Nullable
        private Integer addDeviceRuleId;

        @Nullable
        private String addDeviceRuleTag;

        @Nullable
        private String enrollmentPin;

        @Nullable
        private String termsAndConditionsAcceptedByUser;

        @Nullable
        private String authToken;

        /**
         * Package-level static readers that let the model's constructor take values out of a
         * builder it receives.
         */
        static Integer readAddDeviceRuleId(final Builder builder) {
            return builder.addDeviceRuleId;
        }

        static String readAddDeviceRuleTag(final Builder builder) {
            return builder.addDeviceRuleTag;
        }

        static String readAuthToken(final Builder builder) {
            return builder.authToken;
        }

        static String readEnrollmentPin(final Builder builder) {
            return builder.enrollmentPin;
        }

        static String readTermsAndConditionsAcceptedByUser(final Builder builder) {
            return builder.termsAndConditionsAcceptedByUser;
        }

        static URL readUrl(final Builder builder) {
            return builder.url;
        }

        /**
         * Private so that EnrollmentModel.builder() is the only way to get a builder.
         */
        private Builder() {

        }

        @Override
        public Builder setEnrollmentPin(String enrollmentPin) {
            this.enrollmentPin = enrollmentPin;
            return this;
        }

        @Override
        public Builder setAddDeviceRuleTag(String addDeviceRuleTag) {
            this.addDeviceRuleTag = addDeviceRuleTag;
            return this;
        }

        /**
         * The int is autoboxed into the Integer field, so any value, including 0 or a negative
         * number, is stored as non-null.
         */
        @Override
        public Builder setAddDeviceRuleId(int addDeviceRuleId) {
            this.addDeviceRuleId = addDeviceRuleId;
            return this;
        }

        /**
         * Accepts null without complaint; the missing URL is only caught when build() runs. The
         * return type narrows the chain to the optional setters.
         */
        @Override
        public OptionalFieldSetter setUrl(URL url) {
            this.url = url;
            return this;
        }

        /**
         * Compares builders field by field with the same null-safe rules as the model, using an
         * exact class match.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || Builder.class != obj.getClass()) {
                return false;
            }
            final Builder other = (Builder) obj;
            return com.google.common.base.Objects.equal(this.authToken, other.authToken)
                    && com.google.common.base.Objects.equal(this.termsAndConditionsAcceptedByUser, other.termsAndConditionsAcceptedByUser)
                    && com.google.common.base.Objects.equal(this.addDeviceRuleId, other.addDeviceRuleId)
                    && com.google.common.base.Objects.equal(this.enrollmentPin, other.enrollmentPin)
                    && com.google.common.base.Objects.equal(this.addDeviceRuleTag, other.addDeviceRuleTag)
                    && com.google.common.base.Objects.equal(this.url, other.url);
        }

        @Override
        public int hashCode() {
            return com.google.common.base.Objects.hashCode(authToken, termsAndConditionsAcceptedByUser, addDeviceRuleId, enrollmentPin,
                    addDeviceRuleTag, url);
        }

        /**
         * Example: builder().setUrl(u).setEnrollmentPin("1234").build() gives a model with url u,
         * pin "1234" and the other four fields null, while builder().build() throws. Setter calls
         * made after build() do not change a model already built, because the model keeps its own
         * fields.
         */
        public EnrollmentModel build() {
            if (url == null) {
                throw new IllegalArgumentException("URL can not be null");
            }
            return new EnrollmentModel(this);
        }

        /**
         * Belongs to neither stage interface, so it can only be called on a reference typed as
         * Builder.
         */
        public Builder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder setTermsAndConditionsAcceptedByUser(String termsAndConditionsAcceptedByUser) {
            this.termsAndConditionsAcceptedByUser = termsAndConditionsAcceptedByUser;
            return this;
        }

        /**
         * Lists the same six fields as the model's toString, in a different order.
         */
        @Override
        public String toString() {
            return "Builder{" +
                    "authToken='" + this.authToken + '\'' +
                    ", termsAndConditionsAcceptedByUser='" + this.termsAndConditionsAcceptedByUser + '\'' +
                    ", addDeviceRuleId=" + this.addDeviceRuleId +
                    ", enrollmentPin='" + this.enrollmentPin + '\'' +
                    ", addDeviceRuleTag='" + this.addDeviceRuleTag + '\'' +
                    ", url=" + this.url +
                    '}';
        }
    }
}
