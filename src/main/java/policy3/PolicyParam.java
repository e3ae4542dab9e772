/*
 * Policy parameter identifiers whose toString returns a short label instead of the constant name,
 * so POLICY_PARAM_ROAMING_MOBILE_DATA prints as "ROAMING_DATA".
 */
package policy3;

public enum PolicyParam {
    UNKNOWN ("UNKNOWN"),
    POLICY_PARAM_MICROPHONE ("MICROPHONE"),
    POLICY_PARAM_ANDROID_MARKET ("ANDROID_MARKET"),
    POLICY_PARAM_BLUETOOTH ("BLUETOOTH"),
    POLICY_PARAM_WIFI ("WIFI"),
    POLICY_PARAM_ROAMING_MOBILE_DATA ("ROAMING_DATA"),
    POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC ("ROAMING_SYNC"),
    POLICY_PARAM_ROAMING_MOBILE_PUSH ("ROAMING_PUSH")
    ;

    /**
     * Set once by the constructor and returned by toString.
     */
    private String value;

    PolicyParam(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
