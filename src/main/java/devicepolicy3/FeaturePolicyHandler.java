/*
 * Base class for handlers that push one policy onto a DeviceFeatureManager, picking the getter and
 * setter pair by PolicyType. setPolicyState compares the requested value with what isPolicyEnabled
 * reads back and writes only when they differ. disablePolicy writes true unconditionally for
 * rollback. CAMERA and UNKNOWN are no-ops in both writers and read as false. PolicyType also maps
 * integer codes to constants, and unknown codes fall back to UNKNOWN.
 */
package devicepolicy3;

import app.util2.Preconditions2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.AbstractRollbackAwareWipe;
import app.featurecontrol.DeviceFeatureManager;
import app.featurecontrol.FeatureControlException;

public abstract class FeaturePolicyHandler extends AbstractRollbackAwareWipe {

    private static final Logger LOGGER = LoggerFactory.getLogger(FeaturePolicyHandler.class);

    private final DeviceFeatureManager deviceFeatureManager;

    public FeaturePolicyHandler(final DeviceFeatureManager deviceFeatureManager) {
        Preconditions2.checkNotNullWithMessage(deviceFeatureManager, "deviceFeatureManager parameter can't be null.");
        this.deviceFeatureManager = deviceFeatureManager;
    }

    /**
     * Writes only on a change. For WIFI with state true, setAllowed(true) runs only if isAllowed()
     * currently returns false; if it already returns true, nothing is called.
     */
    protected void setPolicyState(final boolean state, final PolicyType policyType) throws FeatureControlException {
        boolean featureDisabled = isPolicyEnabled(policyType);
        LOGGER.debug("checking {}. dfc in settings DB = 0?: {}, feature currently not disabled: {}", getKeys(), state, featureDisabled);

        if (featureDisabled != state) {

            // Each type maps to its own setter, and there is no default branch, so UNKNOWN passes
            // through with no write.
            switch (policyType) {
                case POLICY_HANDLER_CAMERA:
                    // camera is not controlled by this handler
                    break;
                case POLICY_HANDLER_MICROPHONE:
                    deviceFeatureManager.setAvailable(state);
                    break;
                case POLICY_HANDLER_BLUETOOTH:
                    deviceFeatureManager.setRestricted(state);
                    break;
                case POLICY_HANDLER_WIFI:
                    deviceFeatureManager.setAllowed(state);
                    break;
                case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
                    deviceFeatureManager.setBlocked(state);
                    break;
            }
        }
    }

    /**
     * Returns the current getter value for the type, which setPolicyState compares against and
     * SettingsPolicyHandler uses to decide on rollback; CAMERA and UNKNOWN give false.
     */
    protected boolean isPolicyEnabled(PolicyType policyType) {
        boolean featureDisabled = false;
        switch (policyType) {
            case POLICY_HANDLER_CAMERA:
                // camera is not controlled by this handler
                break;
            case POLICY_HANDLER_MICROPHONE:
                featureDisabled = deviceFeatureManager.isAvailable();
                break;
            case POLICY_HANDLER_BLUETOOTH:
                featureDisabled = deviceFeatureManager.isRestricted();
                break;
            case POLICY_HANDLER_WIFI:
                featureDisabled = deviceFeatureManager.isAllowed();
                break;
            case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
                featureDisabled = deviceFeatureManager.isBlocked();
                break;
        }
        return featureDisabled;
    }

    /**
     * Rollback path. It writes true through the same setter that setPolicyState uses, without
     * first reading the current value.
     */
    protected void disablePolicy(PolicyType policyType) throws FeatureControlException {
        LOGGER.debug("begin");

        switch (policyType) {
            case POLICY_HANDLER_CAMERA:
                // camera is not controlled by this handler
                break;
            case POLICY_HANDLER_MICROPHONE:
                deviceFeatureManager.setAvailable(true);
                break;
            case POLICY_HANDLER_BLUETOOTH:
                deviceFeatureManager.setRestricted(true);
                break;
            case POLICY_HANDLER_WIFI:
                deviceFeatureManager.setAllowed(true);
                break;
            case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
                deviceFeatureManager.setBlocked(true);
                break;
        }
    }

    /**
     * The codes are not contiguous (1, 2, 4, 5, 7, with -1 for UNKNOWN), so lookup goes through a
     * map keyed by toInt() rather than by ordinal position.
     */
    enum PolicyType {
        UNKNOWN(-1),
        POLICY_HANDLER_CAMERA(1),
        POLICY_HANDLER_MICROPHONE(2),
        POLICY_HANDLER_BLUETOOTH(4),
        POLICY_HANDLER_WIFI(5),
        POLICY_HANDLER_ROAMING_MOBILE_PUSH(7);

        private int m_value;

        /**
         * Filled once in the static block from values(), then wrapped unmodifiable so that fromInt
         * only ever reads it.
         */
        private static final Map<Integer, PolicyType> INTEGER_ENUM_MAP;

        static {
            final PolicyType[] enumValues = PolicyType.values();
            Map<Integer, PolicyType> map = new HashMap<>(enumValues.length);
            for (PolicyType type : enumValues) {
                map.put(type.toInt(), type);
            }
            INTEGER_ENUM_MAP = Collections.unmodifiableMap(map);
        }


        PolicyType(final int value) {
            m_value = value;
        }

        /**
         * Never returns null: fromInt(3) and fromInt(null) both miss the map and give UNKNOWN, and
         * fromInt(-1) gives UNKNOWN through the map.
         */
        public static PolicyType fromInt(final Integer value) {
            PolicyType policy = INTEGER_ENUM_MAP.get(value);
            return policy == null ? UNKNOWN : policy;
        }

        public int toInt() {
            return m_value;
        }
    }
}
