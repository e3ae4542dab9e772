/*
 * Provisioning kinds, each with a fixed numeric code from 0 to 11.
 */
package app.agent;

public enum ProvisioningType {
    UNKNOWN(0),
    DEVICE_ID_CHANGE_AT_ENROLLMENT_V1(1),
    SAFETY_NET_V1(2),
    PAYLOAD_TYPE_ID(3),
    COPE(4),
    PRIORITY_PROFILE_INSTALL(5),
    ENROLLMENT_APPROVAL(6),
    DEVICE_EVALUATION(7),
    ESIM_POLICY(8),
    BTE(9),
    STATE_POLICY(10),
    DEVICE_SIDE_PROFILE(11),
    ;

    private final int code;

    /**
     * The codes are explicit, so reordering the constants leaves getCode results unchanged, unlike
     * ordinal().
     */
    ProvisioningType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
