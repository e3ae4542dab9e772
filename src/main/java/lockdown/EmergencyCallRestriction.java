/*
 * Decides whether an outgoing call is blocked under the emergency-calls-only lockdown setting,
 * reading that setting from LockdownSettingsStore on every call and asking EmergencyNumberVerifier
 * about the number.
 */
package lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.phone.EmergencyNumberVerifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmergencyCallRestriction {

    public static final Companion DEFAULT = new Companion();
    private static final Logger LOG;

    static {
        Logger logger = LoggerFactory.getLogger(EmergencyCallRestriction.class);
        LOG = logger;
    }

    private final LockdownSettingsStore lockdownStorage;
    private final EmergencyNumberVerifier emergencyNumberVerifier;

    @Inject
    public EmergencyCallRestriction(LockdownSettingsStore lockdownStorage, EmergencyNumberVerifier emergencyNumberVerifier) {
        this.lockdownStorage = lockdownStorage;
        this.emergencyNumberVerifier = emergencyNumberVerifier;
    }

    public static final class Companion {

        private Companion() {
        }
    }

    /**
     * Blocks only when the setting is on and the verifier rejects the number. With the setting on,
     * a non-emergency number gives true; with it off, every number gives false and the verifier is
     * not consulted.
     */
    public final boolean isCallBlocked(String outGoingNumber) {
        boolean isAllowEmergencyCallsOnly = lockdownStorage.isAllowEmergencyCallsOnly();
        LOG.debug("Emergency calls dialer state - isAllowEmergencyCallsOnly: {}", isAllowEmergencyCallsOnly);
        if (!isAllowEmergencyCallsOnly || emergencyNumberVerifier.isEmergencyNumber(outGoingNumber)) {
            return false;
        }

        return true;
    }
}
