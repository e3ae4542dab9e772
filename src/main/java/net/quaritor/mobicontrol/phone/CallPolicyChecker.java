/*
 * Decides whether a number may call in or be called. A blacklist policy allows numbers it does not
 * match, a whitelist allows only numbers it matches, and any other mode allows every number.
 */
package net.quaritor.mobicontrol.phone;

/**
 * Call policy checker.
 */
class CallPolicyChecker {

    private final CallPolicy callPolicy;
    private final EmergencyNumberVerifier emergencyNumberVerifier;

    /**
     * Create a new call policy checker.
     *
     * @param callPolicy call policy information
     * @param emergencyNumberVerifier emergency number verifier
     */
    CallPolicyChecker(final CallPolicy callPolicy, final EmergencyNumberVerifier emergencyNumberVerifier) {
        this.callPolicy = callPolicy;
        this.emergencyNumberVerifier = emergencyNumberVerifier;
    }

    /**
     * Example: a DENY policy matching "5551234" blocks that number and allows "5559999"; an ALLOW
     * policy with the same pattern does the reverse.
     */
    private static boolean isNumberAllowed(CallPolicyBase policy, String number) {
        if (policy.isBlackList()) {
            return !policy.matches(number);
        } else if (policy.isWhiteList()) {
            return policy.matches(number);
        }
        return true;
    }

    public CallPolicy getPolicy() {
        return callPolicy;
    }

    public boolean isIncomingCallAllowed(String incomingNumber) {
        return isNumberAllowed(callPolicy.getIncomingPolicy(), incomingNumber);
    }

    public boolean isOutgoingCallAllowed(String outgoingNumber) {
        // Emergency numbers skip the outgoing policy, so no whitelist can block them; incoming
        // calls get no such exemption.
        if (emergencyNumberVerifier.isEmergencyNumber(outgoingNumber)) {
            return true;
        }
        return isNumberAllowed(callPolicy.getOutgoingPolicy(), outgoingNumber);
    }
}
