/*
 * Value object for one SIM subscription: ids, slot, ICC serial, network codes, carrier, number,
 * signal level and eSIM flag. simSerialNumber must be non-null, which the constructor, copy and
 * setSimSerialNumber enforce through Kotlin's Intrinsics check; every other reference field may be
 * null. Equality and hashCode cover all ten fields.
 */
package app.agent2;

import kotlin.jvm.internal.Intrinsics;

public final class SimSubscriptionInfo {

    /**
     * id, slotIndex and simSerialNumber can change through setters, which changes the hash. Do not
     * change them while an instance is a HashSet element or a HashMap key, or lookups will miss
     * it.
     */
    private String id;
    private int slotIndex;
    private String simSerialNumber;
    private final String subscriberId;
    private final String mcc;
    private final String mnc;
    private final String carrier;
    private final String phoneNumber;
    private final int signalStrength;
    private final boolean isEsim;

    public SimSubscriptionInfo(String id, int slotIndex, String simSerialNumber, String subscriberId, String mcc, String mnc, String carrier, String phoneNumber, int signalStrength, boolean isEsim) {
        // Throws when simSerialNumber is null, so an instance is never built with a null serial.
        Intrinsics.checkNotNullParameter(simSerialNumber, "simSerialNumber");
        this.id = id;
        this.slotIndex = slotIndex;
        this.simSerialNumber = simSerialNumber;
        this.subscriberId = subscriberId;
        this.mcc = mcc;
        this.mnc = mnc;
        this.carrier = carrier;
        this.phoneNumber = phoneNumber;
        this.signalStrength = signalStrength;
        this.isEsim = isEsim;
    }

    /**
     * Each set bit of mask keeps the original's field instead of the argument, in field order: 1
     * id, 2 slotIndex, 4 simSerialNumber, 8 subscriberId, 16 mcc, 32 mnc, 64 carrier, 128
     * phoneNumber, 256 signalStrength, 512 isEsim. For mask 5 (1 | 4), the result keeps the
     * original id and serial and takes the rest from the arguments. Building goes through copy, so
     * a null serial argument with bit 4 clear throws.
     */
    public static SimSubscriptionInfo copyWithDefaults(SimSubscriptionInfo original, String id, int slotIndex, String simSerialNumber, String subscriberId, String mcc, String mnc, String carrier, String phoneNumber, int signalStrength, boolean isEsim, int mask, Object marker) {
        return original.copy((mask & 1) != 0 ? original.id : id, (mask & 2) != 0 ? original.slotIndex : slotIndex, (mask & 4) != 0 ? original.simSerialNumber : simSerialNumber, (mask & 8) != 0 ? original.subscriberId : subscriberId, (mask & 16) != 0 ? original.mcc : mcc, (mask & 32) != 0 ? original.mnc : mnc, (mask & 64) != 0 ? original.carrier : carrier, (mask & 128) != 0 ? original.phoneNumber : phoneNumber, (mask & 256) != 0 ? original.signalStrength : signalStrength, (mask & 512) != 0 ? original.isEsim : isEsim);
    }

    public final String getId() {
        return this.id;
    }

    public final boolean isEsim() {
        return this.isEsim;
    }

    public final int getSlotIndex() {
        return this.slotIndex;
    }

    public final String getSimSerialNumber() {
        return this.simSerialNumber;
    }

    public final String getSubscriberId() {
        return this.subscriberId;
    }

    public final String getMcc() {
        return this.mcc;
    }

    public final String getMnc() {
        return this.mnc;
    }

    public final String getCarrier() {
        return this.carrier;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final int getSignalStrength() {
        return this.signalStrength;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SimSubscriptionInfo)) {
            return false;
        }
        SimSubscriptionInfo simSubscriptionInfo = (SimSubscriptionInfo) obj;
        // Intrinsics.areEqual compares the nullable fields null-safely, so two nulls match;
        // primitive fields compare with !=.
        if (!Intrinsics.areEqual(this.id, simSubscriptionInfo.id) || this.slotIndex != simSubscriptionInfo.slotIndex || !Intrinsics.areEqual(this.simSerialNumber, simSubscriptionInfo.simSerialNumber) || !Intrinsics.areEqual(this.subscriberId, simSubscriptionInfo.subscriberId) || !Intrinsics.areEqual(this.mcc, simSubscriptionInfo.mcc) || !Intrinsics.areEqual(this.mnc, simSubscriptionInfo.mnc) || !Intrinsics.areEqual(this.carrier, simSubscriptionInfo.carrier) || !Intrinsics.areEqual(this.phoneNumber, simSubscriptionInfo.phoneNumber) || this.signalStrength != simSubscriptionInfo.signalStrength || this.isEsim != simSubscriptionInfo.isEsim) {
            return false;
        }
        return true;
    }

    /**
     * getCarrierName, getSubscriptionId and the *Value getters return the same fields as
     * getCarrier, getId and the plain getters.
     */
    public final String getCarrierName() {
        return this.carrier;
    }

    public final String getSubscriptionId() {
        return this.id;
    }

    public final String getMccValue() {
        return this.mcc;
    }

    public final String getMncValue() {
        return this.mnc;
    }

    public final String getPhoneNumberValue() {
        return this.phoneNumber;
    }

    public final int getSignalStrengthValue() {
        return this.signalStrength;
    }

    public final String getSimSerialNumberValue() {
        return this.simSerialNumber;
    }

    public final int getSlotIndexValue() {
        return this.slotIndex;
    }

    public final String getSubscriberIdValue() {
        return this.subscriberId;
    }

    public final boolean isEsimValue() {
        return this.isEsim;
    }

    public int hashCode() {
        String idValue = this.id;
        int phoneNumberHash = 0;
        // Folds the fields in declaration order with multiplier 31, and null fields add 0.
        // simSerialNumber is hashed directly because it cannot be null. Integer.hashCode of an int
        // is the int itself, and Boolean.hashCode gives 1231 for true and 1237 for false.
        int afterSerial = (((((idValue == null ? 0 : idValue.hashCode()) * 31) + Integer.hashCode(this.slotIndex)) * 31) + this.simSerialNumber.hashCode()) * 31;
        String subscriberIdValue = this.subscriberId;
        int afterSubscriber = (afterSerial + (subscriberIdValue == null ? 0 : subscriberIdValue.hashCode())) * 31;
        String mccValue = this.mcc;
        int afterMcc = (afterSubscriber + (mccValue == null ? 0 : mccValue.hashCode())) * 31;
        String mncValue = this.mnc;
        int afterMnc = (afterMcc + (mncValue == null ? 0 : mncValue.hashCode())) * 31;
        String carrierValue = this.carrier;
        int afterCarrier = (afterMnc + (carrierValue == null ? 0 : carrierValue.hashCode())) * 31;
        String phoneNumberValue = this.phoneNumber;
        if (phoneNumberValue != null) {
            phoneNumberHash = phoneNumberValue.hashCode();
        }
        return (((((afterCarrier + phoneNumberHash) * 31) + Integer.hashCode(this.signalStrength)) * 31) + Boolean.hashCode(this.isEsim));
    }

    public final SimSubscriptionInfo copy(String id, int slotIndex, String simSerialNumber, String subscriberId, String mcc, String mnc, String carrier, String phoneNumber, int signalStrength, boolean isEsim) {
        Intrinsics.checkNotNullParameter(simSerialNumber, "simSerialNumber");
        return new SimSubscriptionInfo(id, slotIndex, simSerialNumber, subscriberId, mcc, mnc, carrier, phoneNumber, signalStrength, isEsim);
    }

    public String toString() {
        // The text starts with "SubscriptionInfo(", not the class name, and includes the serial,
        // subscriber id and phone number.
        return "SubscriptionInfo(id=" + this.id + ", slotIndex=" + this.slotIndex + ", simSerialNumber=" + this.simSerialNumber + ", subscriberId=" + this.subscriberId + ", mcc=" + this.mcc + ", mnc=" + this.mnc + ", carrier=" + this.carrier + ", phoneNumber=" + this.phoneNumber + ", signalStrength=" + this.signalStrength + ", isEsim=" + this.isEsim + ")";
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setSimSerialNumber(String simSerialNumber) {
        // Same non-null rule as the constructor: a null argument throws before the field changes.
        Intrinsics.checkNotNullParameter(simSerialNumber, "<set-?>");
        this.simSerialNumber = simSerialNumber;
    }

    public final void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }
}
