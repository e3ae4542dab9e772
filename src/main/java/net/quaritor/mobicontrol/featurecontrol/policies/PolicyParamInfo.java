package net.quaritor.mobicontrol.featurecontrol.policies;

import policy3.PolicyParam;

/**
 * The <code>PolicyParamInfo</code> class represents information about a policy parameter.<br>
 * Includes runtime conditional flags.
 */
public final class PolicyParamInfo {
    /**
     * Defaults are settingsEnabledFlag and neverDisabled true, the other flags false.
     */
    private final PolicyParam paramType;

    /**
     * Only this flag is volatile. The other flags have no visibility guarantee unless callers hold
     * syncLock.
     */
    private volatile boolean settingsEnabledFlag = true;
    private boolean reEnablePhysical;
    private boolean enabledFlag;
    private boolean apiContextFlag;
    private boolean neverDisabled = true;

    /**
     * Exposed so that a policy can check and update several flags as one step. This class itself
     * never takes the lock.
     */
    private final Object syncLock = new Object();

    /**
     * Constructor.
     * 
     * @param paramType
     *            Param type of related policy parameter.
     */
    PolicyParamInfo(final PolicyParam paramType) {
        // The type is not checked for null; a null type makes toString() throw
        // NullPointerException.
        this.paramType = paramType;
    }

    private static String describeParamType(final PolicyParam paramType) {
        return paramType.toString();
    }

    /**
     * Retrieve the synchronization lock.
     * 
     * @return Synchronization lock object.
     */
    public Object getSyncLock() {
        return syncLock;
    }

    /**
     * Get associated param type.
     * 
     * @return param type.
     */
    public PolicyParam getParamType() {
        return paramType;
    }

    /**
     * Get current API context flag.
     * 
     * @return API context flag state.
     */
    public boolean isApiContextFlag() {
        return apiContextFlag;
    }

    /**
     * Get current enabled flag.
     * 
     * @return Enabled flag state.
     */
    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    /**
     * Get never-disabled flag.
     * 
     * @return Never-disabled flag state.
     */
    public boolean isNeverDisabled() {
        return neverDisabled;
    }
    

    /**
     * Get settings enabled flag.
     * 
     * @return Settings enabled flag state.
     */
    public boolean isSettingsEnabledFlag() {
        return settingsEnabledFlag;
    }

    /**
     * Check if the physical state should be re-enabled.
     * 
     * @return <code>true</code> when system state should be re-enabled.
     */
    public boolean shouldReEnablePhysical() {
        return reEnablePhysical;
    }

    /**
     * Set current API context flag.
     * 
     * @param enabled
     *            Enabled flag state.
     */
    public void setApiContextFlag(final boolean enabled) {
        this.apiContextFlag = enabled;
    }

    /**
     * Set current enabled flag.
     * 
     * @param enabled
     *            Enabled flag state.
     */
    public void setEnabledFlag(final boolean enabled) {
        this.enabledFlag = enabled;
    }
    
    /**
     * Set never-disabled flag.
     * 
     * @param disabled
     *            Never-disabled flag state.
     */
    public void setNeverDisabled(final boolean disabled) {
        // Stored as given: true means never disabled, despite the parameter name.
        this.neverDisabled = disabled;
    }

    /**
     * Set settings enabled flag.
     * 
     * @param enabled
     *            Enabled flag state.
     */
    public void setSettingsEnabledFlag(final boolean enabled) {
        this.settingsEnabledFlag = enabled;
    }
    

    public void setReEnablePhysical(final boolean reEnablePhysical) {
        // Plain field, not volatile.
        this.reEnablePhysical = reEnablePhysical;
    }

    @Override
    public String toString() {
        return "param info: " + "type=" + describeParamType(getParamType())
                + ", shouldReEnablePhysical="
                + shouldReEnablePhysical()
                + ", isEnabledFlag="
                + isEnabledFlag()
                + ", isSettingsEnabledFlag="
                + isSettingsEnabledFlag()
                + ", isAPIContextFlag="
                + isApiContextFlag()
                + ", neverDisabled="
                + isNeverDisabled();
    }
}
