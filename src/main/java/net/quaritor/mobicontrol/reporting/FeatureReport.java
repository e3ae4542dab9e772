/*
 * Holds one feature report as an immutable value: a feature type, a PayloadCommand with the
 * command details, and an ApplyResult. The string fields and the type id are copied out of the
 * PayloadCommand when the report is built. Instances come from the nested Builder, reached through
 * static helpers that forward to the Factory held in Companion. A Builder starts with NO_VALUE as
 * type id and UNDEFINED as status. It can copy an existing report, take the type id and payload id
 * from a PayloadIdentity, and overlay values read from a KeyValueStore. readFrom also turns every
 * key outside its fixed stop list into the extras string that build() puts into the
 * PayloadCommand.
 */
package net.quaritor.mobicontrol.reporting;

import app.feature.PayloadIdentity;
import app.util2.KeyValueStore;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import policy.feature.ApplyResult;
import policy.feature.FeatureType;
import policy.feature.PayloadCommand;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

/**
 * The data transfer object that is stored in the DB.
 * Instances are created through the builder.
 */
public final class FeatureReport {

    /**
     * Marks an unset payload type id. Builders start with it, readFrom falls back to it when the
     * stored id is null, and callers compare against it to decide whether to look up a default.
     */
    public static final int NO_VALUE = -1;

    /**
     * The one Factory the static helpers delegate to; Factory's constructor is private, so no
     * other instance is made here.
     */
    public static final Factory Companion = new Factory();
    private final FeatureType payloadType;
    private final PayloadCommand details;
    private final ApplyResult status;

    private final int payloadTypeId;
    private final String param;
    private final String containerId;
    private final String payloadCmd;
    private final String payloadId;
    private final String extras;

    /**
     * Private, so Builder.build is the only way to obtain an instance.
     */
    private FeatureReport(FeatureType payloadType, PayloadCommand details, ApplyResult status) {
        this.payloadType = payloadType;
        this.details = details;
        this.status = status;

        this.payloadTypeId = details.getPayloadTypeId();
        this.param = details.getPayloadId();
        this.containerId = details.getParam();
        this.payloadCmd = details.getPayloadCommand();
        this.payloadId = details.getContainerId();
        this.extras = details.getExtras();
    }

    public static final Builder newBuilder(FeatureType payloadType) {
        return Companion.newBuilder(payloadType);
    }

    public static final Builder toBuilder(FeatureReport featureReport) {
        return Companion.toBuilder(featureReport);
    }

    public static final FeatureReport create(FeatureType payloadType, KeyValueStore variables, PayloadIdentity payloadIdSource) {
        return Companion.create(payloadType, variables, payloadIdSource);
    }

    public final FeatureType getPayloadType() {
        return this.payloadType;
    }

    public final int getPayloadTypeId() {
        return this.payloadTypeId;
    }

    public final String getPayloadId() {
        return this.payloadId;
    }

    public final String getParam() {
        return this.param;
    }

    public final String getPayloadCmd() {
        return this.payloadCmd;
    }

    public final ApplyResult getStatus() {
        return this.status;
    }

    public final String getContainerId() {
        return this.containerId;
    }

    public final String getExtras() {
        return this.extras;
    }

    public final PayloadCommand getDetails() {
        return this.details;
    }

    @Override
    public String toString() {
        return "FeatureReport{payloadTypeName='" + this.payloadType + "', " + this.details + ", status='" + this.status + "'}";
    }

    @Override
    public int hashCode() {
        // Mixes the two enum ordinals with the details hash using the usual 31 multiplier. These
        // are the same three fields equals compares, so equal reports hash alike; the copied
        // string fields are left out because they come from details.
        int result = this.payloadType.ordinal();
        result = 31 * result + this.details.hashCode();
        result = 31 * result + this.status.ordinal();
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && Intrinsics.areEqual(FeatureReport.class, other.getClass())) {
            FeatureReport that = (FeatureReport) other;
            if (this.payloadType != that.payloadType) {
                return false;
            } else if (!Intrinsics.areEqual(this.details, that.details)) {
                return false;
            } else {
                return this.status == that.status;
            }
        } else {
            return false;
        }
    }

    /**
     * Holds the creation logic that the static methods on FeatureReport forward to.
     */
    public static final class Factory {
        private Factory() {
        }

        public final Builder newBuilder(FeatureType payloadType) {
            Intrinsics.checkNotNullParameter(payloadType, "payloadType");
            return new Builder(payloadType);
        }

        public final Builder toBuilder(FeatureReport featureReport) {
            Intrinsics.checkNotNullParameter(featureReport, "featureReport");
            return new Builder(featureReport);
        }

        /**
         * A null payloadIdSource or null variables simply skips that step. The id source is
         * applied before readFrom, so PayloadTypeId or PayloadId keys in the variables override
         * it. Example: source gives type id 3, variables hold PayloadTypeId 7, so the built report
         * has 7.
         */
        public final FeatureReport create(FeatureType payloadType, KeyValueStore variables, PayloadIdentity payloadIdSource) {
            Intrinsics.checkNotNullParameter(payloadType, "payloadType");
            Builder builder = this.newBuilder(payloadType);

            if (payloadIdSource != null) {
                builder = builder.withPayloadIdSource(payloadIdSource);
            }

            return (variables != null ? builder.readFrom(variables) : builder).build();
        }

        // Default-argument variant: bit 4 of the mask drops the payload id source.
        public static FeatureReport createWithDefaults(Factory factory, FeatureType payloadType, KeyValueStore variables, PayloadIdentity payloadIdSource, int mask, Object marker) {
            // When the mask has the value 4 set, any passed id source is replaced by null before
            // delegating to create.
            if ((mask & 4) != 0) {
                payloadIdSource = null;
            }

            return factory.create(payloadType, variables, payloadIdSource);
        }
    }

    /**
     * Mutable accumulator for a report; every with-method changes this builder and returns it for
     * chaining.
     */
    public static final class Builder {
        private final FeatureType payloadType;
        private int payloadTypeId;
        private String payloadId;
        private ApplyResult status;
        private String param;
        private String containerId;
        private String payloadCmd;
        private String extras;

        /**
         * Only the feature type is required; the type id starts as NO_VALUE, the status as
         * UNDEFINED, and the string fields as null.
         */
        public Builder(FeatureType payloadType) {
            Intrinsics.checkNotNullParameter(payloadType, "payloadType");
            this.payloadType = payloadType;
            this.payloadTypeId = NO_VALUE;
            this.status = ApplyResult.UNDEFINED;
        }

        public Builder(FeatureReport featureReport) {
            this(featureReport.getPayloadType());
            Intrinsics.checkNotNullParameter(featureReport, "featureReport");
            this.payloadTypeId = featureReport.getPayloadTypeId();
            this.payloadId = featureReport.getParam();
            this.status = featureReport.getStatus();
            this.param = featureReport.getContainerId();
            this.containerId = featureReport.getPayloadId();
            this.payloadCmd = featureReport.getPayloadCmd();
            this.extras = featureReport.getExtras();
        }

        public final Builder withParam(String param) {
            this.param = param;
            return this;
        }

        public final Builder withContainerId(String containerId) {
            this.containerId = containerId;
            return this;
        }

        public final Builder withPayloadCmd(String payloadCmd) {
            this.payloadCmd = payloadCmd;
            return this;
        }

        /**
         * Null is rejected; use UNDEFINED for "no result yet", as the default does.
         */
        public final Builder withStatus(ApplyResult status) {
            Intrinsics.checkNotNullParameter(status, "status");
            this.status = status;
            return this;
        }

        /**
         * Overwrites both the type id and the payload id at once. Call it before readFrom if
         * stored values should win.
         */
        public final Builder withPayloadIdSource(PayloadIdentity payloadIdSource) {
            Intrinsics.checkNotNullParameter(payloadIdSource, "payloadIdSource");
            this.payloadTypeId = payloadIdSource.getPayloadTypeId();
            this.payloadId = payloadIdSource.getPayloadId();
            return this;
        }

        public final FeatureReport build() {
            // Creates a fresh PayloadCommand on each call, so one builder can produce several
            // reports.
            PayloadCommand details = new PayloadCommand(this.payloadTypeId, this.payloadId, this.payloadCmd, this.param, this.containerId, this.extras);
            return new FeatureReport(this.payloadType, details, this.status);
        }

        /**
         * A null source leaves the builder unchanged. Otherwise only keys present in the source
         * overwrite fields, but extras is always replaced, even by an empty string when no other
         * keys exist.
         */
        public final Builder readFrom(KeyValueStore source) {

            if (source != null) {
                if (source.containsKey("ContainerId")) {
                    this.containerId = source.getString("ContainerId");
                }

                if (source.containsKey("Param")) {
                    this.param = source.getString("Param");
                }

                if (source.containsKey("PayloadCmd")) {
                    this.payloadCmd = source.getString("PayloadCmd");
                }

                if (source.containsKey("PayloadTypeId")) {
                    Integer storedTypeId = source.findInt("PayloadTypeId");
                    // A present key whose integer lookup yields null resets the id to NO_VALUE
                    // rather than keeping the earlier value.
                    payloadTypeId = storedTypeId != null ? storedTypeId : FeatureReport.NO_VALUE;
                }

                if (source.containsKey("PayloadId")) {
                    this.payloadId = source.getString("PayloadId");
                }

                if (source.containsKey("Error")) {
                    // A missing integer falls back to NO_VALUE before conversion. If fromCode
                    // returns null, the check below throws instead of storing a null status.
                    final ApplyResult applyResult = ApplyResult.fromCode(source.getInt("Error", NO_VALUE));
                    Intrinsics.checkNotNullExpressionValue(applyResult, "fromCode(...)");
                    this.status = applyResult;
                }

                // These six keys are already read into their own fields above, so they are
                // excluded from extras.
                final Set<String> STOP_LIST = SetsKt.setOf(new String[]{"PayloadId", "PayloadTypeId", "PayloadCmd", "Param", "ContainerId", "Error"});

                Iterable<Map.Entry<String, Object>> send = source.getMap().entrySet();
                Collection<Map.Entry<String, Object>> destination = new ArrayList<>();

                // Keeps every other entry for extras. Example: {Param=x, b=2, A=1} gives extras
                // "A=1;b=2", ordered case-insensitively by KeyComparator.
                for (Map.Entry<String, Object> item : send) {
                    if (!STOP_LIST.contains(item.getKey())) {
                        destination.add(item);
                    }
                }

                // remaining entries sorted by key, joined as "key=value;key=value"
                this.extras = CollectionsKt.joinToString(CollectionsKt.sortedWith(destination, new KeyComparator<>()), ";", "", "", -1, "...", (Function1<Map.Entry<String, Object>, CharSequence>) entry -> formatEntry(entry));
            }

            return this;
        }

        /**
         * Uses string concatenation, so a null value prints as "null".
         */
        private static final CharSequence formatEntry(Map.Entry<String, Object> entry) {
            Intrinsics.checkNotNullParameter(entry, "it");
            Object key = entry.getKey();
            Object value = entry.getValue();
            return key + "=" + value;
        }
    }
}
