/*
 * Immutable, kotlinx-serializable record of one eSIM operation: its state, command, activation
 * code, optional switch flag, details text, start time and format version.
 * ESimOperationRecordSerializer writes a record through write$Self, which always emits the three
 * required elements and the version but skips optional ones that still hold their defaults.
 * Decoding reads elements by index, tracks which arrived in a bit mask, and hands that mask to the
 * seen1 constructor, which rejects input missing a required element and fills defaults for absent
 * optional ones. The two enum properties share lazily built serializers from childSerializers,
 * which the serializer reads through serializers$delegate.
 */
package app.esim;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.EnumsKt;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public final class ESimOperationRecord {
    /**
     * Companion object whose serializer() returns the singleton serializer, the entry point Kotlin
     * code uses to look up this type's serializer.
     */
    public static final ESimOperationRecordCompanion Companion = new ESimOperationRecordCompanion(null);
    // Lazily created serializers of the enum properties; the other properties use built-in serializers.
    private static final Lazy<KSerializer<Object>>[] childSerializers;
    private final ESimOperationState state;
    private final ESimCommand eSimCommand;
    private final String activationCode;
    /**
     * Optional: null when absent, and not written while null unless the format asks for defaults.
     */
    private final Boolean switchAfterDownload;
    /**
     * Optional: defaults to an empty string, which is skipped on encoding.
     */
    private final String stateDetails;
    private final Long startedTimeMillis;
    /**
     * Optional on input, where it defaults to 1, but always written on output.
     */
    private final long serializationVersion;

    static {
        // PUBLICATION lets several threads run an initializer at once on first access; only one
        // result is kept and returned to all of them.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.PUBLICATION;
        // Slots follow the element indexes 0 to 6; only slots 0 and 1 (the enum properties) hold a
        // Lazy, so getValue may only be called on those two.
        childSerializers = new Lazy[]{LazyKt.lazy(mode, () -> _init_$lambda$5()), LazyKt.lazy(mode, () -> _init_$lambda$6()), null, null, null, null, null};
    }

    /**
     * Stores the values without checks; state, eSimCommand, activationCode and stateDetails must
     * be non-null, because hashCode dereferences them.
     */
    public ESimOperationRecord(ESimOperationState state, ESimCommand eSimCommand, String activationCode, Boolean switchAfterDownload,
                               String stateDetails, Long startedTimeMillis, long serializationVersion) {
        this.state = state;
        this.eSimCommand = eSimCommand;
        this.activationCode = activationCode;
        this.switchAfterDownload = switchAfterDownload;
        this.stateDetails = stateDetails;
        this.startedTimeMillis = startedTimeMillis;
        this.serializationVersion = serializationVersion;
    }

    /**
     * Default-argument constructor: each set mask bit swaps the passed value for its default. For
     * example, mask 24 (8 | 16) gives a null switch flag and empty details and keeps the rest;
     * bits 1, 2 and 4 are ignored, so the first three values are always taken as passed.
     */
    public ESimOperationRecord(ESimOperationState state, ESimCommand eSimCommand, String activationCode, Boolean switchAfterDownload,
                               String stateDetails, Long startedTimeMillis, long serializationVersion, int mask,
                               DefaultConstructorMarker marker) {
        this(state, eSimCommand, activationCode, (mask & 8) != 0 ? null : switchAfterDownload,
                (mask & 16) != 0 ? "" : stateDetails, (mask & 32) != 0 ? null : startedTimeMillis,
                (mask & 64) != 0 ? 1L : serializationVersion);
    }

    /**
     * Deserialization constructor: bit i of seen1 is set when element i was present in the input.
     */
    public ESimOperationRecord(int seen1, ESimOperationState state, ESimCommand eSimCommand, String activationCode,
                               Boolean switchAfterDownload, String stateDetails, Long startedTimeMillis, long serializationVersion,
                               SerializationConstructorMarker serializationConstructorMarker) {
        // Bits 1, 2 and 4 (mask 7) are the required elements. For example, seen1 = 5 gives 5 & 7 =
        // 5, not 7, because eSimCommand (bit 2) is missing, so the missing-field exception is
        // thrown.
        if (7 != (seen1 & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 7, ESimOperationRecordSerializer.INSTANCE.getDescriptor());
        }

        this.state = state;
        this.eSimCommand = eSimCommand;
        this.activationCode = activationCode;
        // For each optional element, a clear bit means the input did not contain it, so the
        // placeholder argument is ignored and the same default as in the default-argument
        // constructor applies.
        if ((seen1 & 8) == 0) {
            this.switchAfterDownload = null;
        } else {
            this.switchAfterDownload = switchAfterDownload;
        }

        if ((seen1 & 16) == 0) {
            this.stateDetails = "";
        } else {
            this.stateDetails = stateDetails;
        }

        if ((seen1 & 32) == 0) {
            this.startedTimeMillis = null;
        } else {
            this.startedTimeMillis = startedTimeMillis;
        }

        if ((seen1 & 64) == 0) {
            this.serializationVersion = 1L;
        } else {
            this.serializationVersion = serializationVersion;
        }
    }

    @Override
    public String toString() {
        // The text starts with "ESimOperationSerializable(" rather than this class's own name.
        return "ESimOperationSerializable(state=" + this.state + ", eSimCommand=" + this.eSimCommand + ", activationCode=" + this.activationCode + ", switchAfterDownload=" + this.switchAfterDownload + ", stateDetails=" + this.stateDetails + ", startedTimeMillis=" + this.startedTimeMillis + ", serializationVersion=" + this.serializationVersion + ")";
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in declaration order; the two nullable fields count
        // as 0 when null. The fields match those of equals, so equal records hash alike.
        int result = this.state.hashCode();
        result = result * 31 + this.eSimCommand.hashCode();
        result = result * 31 + this.activationCode.hashCode();
        result = result * 31 + (this.switchAfterDownload == null ? 0 : this.switchAfterDownload.hashCode());
        result = result * 31 + this.stateDetails.hashCode();
        result = result * 31 + (this.startedTimeMillis == null ? 0 : this.startedTimeMillis.hashCode());
        result = result * 31 + Long.hashCode(this.serializationVersion);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Enums are compared by identity, and the other fields by null-safe equality.
        if (this == other) {
            return true;
        } else if (!(other instanceof ESimOperationRecord)) {
            return false;
        } else {
            ESimOperationRecord that = (ESimOperationRecord) other;
            if (this.state != that.state) {
                return false;
            } else if (this.eSimCommand != that.eSimCommand) {
                return false;
            } else if (!Intrinsics.areEqual(this.activationCode, that.activationCode)) {
                return false;
            } else if (!Intrinsics.areEqual(this.switchAfterDownload, that.switchAfterDownload)) {
                return false;
            } else if (!Intrinsics.areEqual(this.stateDetails, that.stateDetails)) {
                return false;
            } else if (!Intrinsics.areEqual(this.startedTimeMillis, that.startedTimeMillis)) {
                return false;
            } else {
                return this.serializationVersion == that.serializationVersion;
            }
        }
    }

    /**
     * Positional accessors in declaration order, used by Kotlin destructuring.
     */
    public final ESimOperationState component1() {
        return this.state;
    }

    public final ESimCommand component2() {
        return this.eSimCommand;
    }

    public final String component3() {
        return this.activationCode;
    }

    public final Boolean component4() {
        return this.switchAfterDownload;
    }

    public final String component5() {
        return this.stateDetails;
    }

    public final Long component6() {
        return this.startedTimeMillis;
    }

    public final long component7() {
        return this.serializationVersion;
    }

    /**
     * Always builds a new record from the seven given values.
     */
    public final ESimOperationRecord copy(ESimOperationState state, ESimCommand eSimCommand, String activationCode, Boolean switchAfterDownload, String stateDetails, Long startedTimeMillis, long serializationVersion) {
        return new ESimOperationRecord(state, eSimCommand, activationCode, switchAfterDownload, stateDetails, startedTimeMillis, serializationVersion);
    }

    /**
     * A set mask bit means the argument was omitted, so the field is taken from record. For
     * example, changing only state uses mask 126 (2 + 4 + 8 + 16 + 32 + 64), which copies every
     * field except state.
     */
    public static ESimOperationRecord copy$default(ESimOperationRecord record, ESimOperationState state, ESimCommand eSimCommand, String activationCode, Boolean switchAfterDownload, String stateDetails, Long startedTimeMillis, long serializationVersion, int mask, Object marker) {
        if ((mask & 1) != 0) {
            state = record.state;
        }

        if ((mask & 2) != 0) {
            eSimCommand = record.eSimCommand;
        }

        if ((mask & 4) != 0) {
            activationCode = record.activationCode;
        }

        if ((mask & 8) != 0) {
            switchAfterDownload = record.switchAfterDownload;
        }

        if ((mask & 16) != 0) {
            stateDetails = record.stateDetails;
        }

        if ((mask & 32) != 0) {
            startedTimeMillis = record.startedTimeMillis;
        }

        if ((mask & 64) != 0) {
            serializationVersion = record.serializationVersion;
        }

        return record.copy(state, eSimCommand, activationCode, switchAfterDownload, stateDetails, startedTimeMillis, serializationVersion);
    }

    public final ESimOperationState getState() {
        return this.state;
    }

    public final ESimCommand getESimCommand() {
        return this.eSimCommand;
    }

    public final String getActivationCode() {
        return this.activationCode;
    }

    public final Boolean getSwitchAfterDownload() {
        return this.switchAfterDownload;
    }

    public final String getStateDetails() {
        return this.stateDetails;
    }

    public final Long getStartedTimeMillis() {
        return this.startedTimeMillis;
    }

    public final long getSerializationVersion() {
        return this.serializationVersion;
    }

    /**
     * Returns the shared lazy array itself, not a copy, so the serializer and the encoder use the
     * same enum serializer instances.
     */
    public static final Lazy[] serializers$delegate() {
        return childSerializers;
    }

    /**
     * Builds the enum serializer from values(), so its constant order follows the enum's
     * declaration order.
     */
    private static final KSerializer _init_$lambda$5() {
        return EnumsKt.createSimpleEnumSerializer("net.quaritor.mobicontrol.esim.ESimOperationState", ESimOperationState.values());
    }

    private static final KSerializer _init_$lambda$6() {
        return EnumsKt.createSimpleEnumSerializer("net.quaritor.mobicontrol.esim.ESimCommand", ESimCommand.values());
    }

    /**
     * Encodes elements 0 to 2 and 6 unconditionally; elements 3 to 5 are written only when they
     * differ from their defaults or the format requests defaults. A record with a null switch
     * flag, empty details and a null start time thus encodes four elements, and decoding restores
     * the other three through the seen1 constructor.
     */
    public static final void write$Self$installManaged_release(ESimOperationRecord self, CompositeEncoder output, SerialDescriptor serialDesc) {
        Lazy<KSerializer<Object>>[] serializers = childSerializers;
        output.encodeSerializableElement(serialDesc, 0, serializers[0].getValue(), self.state);
        output.encodeSerializableElement(serialDesc, 1, serializers[1].getValue(), self.eSimCommand);
        output.encodeStringElement(serialDesc, 2, self.activationCode);
        if (output.shouldEncodeElementDefault(serialDesc, 3) || self.switchAfterDownload != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, BooleanSerializer.INSTANCE, self.switchAfterDownload);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 4) || !Intrinsics.areEqual(self.stateDetails, "")) {
            output.encodeStringElement(serialDesc, 4, self.stateDetails);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 5) || self.startedTimeMillis != null) {
            output.encodeNullableSerializableElement(serialDesc, 5, LongSerializer.INSTANCE, self.startedTimeMillis);
        }

        output.encodeLongElement(serialDesc, 6, self.serializationVersion);
    }

    public static void serializers$lambda$2$annotations() {
    }

    /**
     * Stateless singleton serializer; its descriptor is built once in the static block below.
     */
    public static final class ESimOperationRecordSerializer implements GeneratedSerializer<ESimOperationRecord> {
        private static final SerialDescriptor descriptor;
        public static final ESimOperationRecordSerializer INSTANCE = new ESimOperationRecordSerializer();

        private ESimOperationRecordSerializer() {
        }

        /**
         * Reads either in a single fixed-order pass or in an index-driven loop, depending on the
         * format, then builds the record through the seen1 constructor.
         */
        @Override
        public final ESimOperationRecord deserialize(Decoder decoder) {
            SerialDescriptor serialDesc = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            Lazy[] serializers = ESimOperationRecord.serializers$delegate();
            ESimOperationState state = null;
            ESimCommand eSimCommand;
            int seen;
            Long startedTimeMillis;
            Boolean switchAfterDownload;
            String activationCode;
            String stateDetails;
            long serializationVersion;
            // When the decoder reports sequential decoding, it supplies all seven elements in
            // order, so each is read directly and seen becomes 127 (all seven bits). The
            // constructor then keeps every decoded value.
            if (input.decodeSequentially()) {
                state = (ESimOperationState) input.decodeSerializableElement(serialDesc, 0, (DeserializationStrategy) serializers[0].getValue(), null);
                eSimCommand = (ESimCommand) input.decodeSerializableElement(serialDesc, 1, (DeserializationStrategy) serializers[1].getValue(), null);
                activationCode = input.decodeStringElement(serialDesc, 2);
                switchAfterDownload = input.decodeNullableSerializableElement(serialDesc, 3, BooleanSerializer.INSTANCE, null);
                stateDetails = input.decodeStringElement(serialDesc, 4);
                startedTimeMillis = input.decodeNullableSerializableElement(serialDesc, 5, LongSerializer.INSTANCE, null);
                serializationVersion = input.decodeLongElement(serialDesc, 6);
                seen = 127;
            } else {
                // Placeholders that the constructor uses only if the matching seen bit gets set.
                serializationVersion = 0L;
                boolean readMore = true;
                seen = 0;
                startedTimeMillis = null;
                switchAfterDownload = null;
                eSimCommand = null;
                activationCode = null;
                stateDetails = null;
                while (readMore) {
                    // Elements may arrive in any order, and -1 ends the structure. A repeated
                    // element overwrites the earlier value, and the earlier value is passed as the
                    // old value for the nullable and serializable reads.
                    int index = input.decodeElementIndex(serialDesc);
                    switch (index) {
                        case -1:
                            readMore = false;
                            break;
                        case 0:
                            state = input.decodeSerializableElement(serialDesc, 0, (DeserializationStrategy) serializers[0].getValue(), state);
                            seen |= 1;
                            break;
                        case 1:
                            eSimCommand = input.decodeSerializableElement(serialDesc, 1, (DeserializationStrategy) serializers[1].getValue(), eSimCommand);
                            seen |= 2;
                            break;
                        case 2:
                            activationCode = input.decodeStringElement(serialDesc, 2);
                            seen |= 4;
                            break;
                        case 3:
                            switchAfterDownload = input.decodeNullableSerializableElement(serialDesc, 3, BooleanSerializer.INSTANCE, switchAfterDownload);
                            seen |= 8;
                            break;
                        case 4:
                            stateDetails = input.decodeStringElement(serialDesc, 4);
                            seen |= 16;
                            break;
                        case 5:
                            startedTimeMillis = input.decodeNullableSerializableElement(serialDesc, 5, LongSerializer.INSTANCE, startedTimeMillis);
                            seen |= 32;
                            break;
                        case 6:
                            serializationVersion = input.decodeLongElement(serialDesc, 6);
                            seen |= 64;
                            break;
                        // Any index outside 0 to 6 and other than -1 aborts decoding.
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }

            // The structure is closed before the record is built, so a missing-field exception
            // comes only after all input has been consumed.
            input.endStructure(serialDesc);
            return new ESimOperationRecord(seen, state, eSimCommand, activationCode, switchAfterDownload, stateDetails, startedTimeMillis, serializationVersion, null);
        }

        @Override
        public final void serialize(Encoder encoder, ESimOperationRecord value) {
            SerialDescriptor serialDesc = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            ESimOperationRecord.write$Self$installManaged_release(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public final KSerializer<?>[] childSerializers() {
            Lazy[] serializers = ESimOperationRecord.serializers$delegate();
            KSerializer<?>[] result = new KSerializer[7];
            result[0] = (KSerializer<?>) serializers[0].getValue();
            result[1] = (KSerializer<?>) serializers[1].getValue();
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            result[2] = stringSerializer;
            result[3] = BuiltinSerializersKt.getNullable(BooleanSerializer.INSTANCE);
            result[4] = stringSerializer;
            LongSerializer longSerializer = LongSerializer.INSTANCE;
            result[5] = BuiltinSerializersKt.getNullable(longSerializer);
            result[6] = longSerializer;
            return result;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        static {
            // Seven elements; the flag marks an element optional. The first three are required,
            // which matches mask 7 in the seen1 constructor, and the last four carry defaults. In
            // name-keyed formats such as JSON these names are the keys, so renaming one stops
            // stored data from decoding into that field.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("net.quaritor.mobicontrol.esim.ESimOperationSerializable", INSTANCE, 7);
            serialDescriptor.addElement("state", false);
            serialDescriptor.addElement("eSimCommand", false);
            serialDescriptor.addElement("activationCode", false);
            serialDescriptor.addElement("switchAfterDownload", true);
            serialDescriptor.addElement("stateDetails", true);
            serialDescriptor.addElement("startedTimeMillis", true);
            serialDescriptor.addElement("serializationVersion", true);
            descriptor = serialDescriptor;
        }
    }

    public static final class ESimOperationRecordCompanion {
        private ESimOperationRecordCompanion() {
        }

        public final KSerializer<ESimOperationRecord> serializer() {
            return ESimOperationRecord.ESimOperationRecordSerializer.INSTANCE;
        }

        /**
         * Constructor that takes a DefaultConstructorMarker, used by the static Companion
         * initializer; it delegates to the private constructor.
         */
        public ESimOperationRecordCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
