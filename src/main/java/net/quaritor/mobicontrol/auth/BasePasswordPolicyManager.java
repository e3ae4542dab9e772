/*
 * Writes a PasswordPolicy to Android's DevicePolicyManager for the injected admin component and
 * reads the active policy back from it. applyPolicy and applyPolicySilently both delegate to
 * doApplyPolicy, and only applyPolicy then posts a message-bus event saying whether the policy was
 * cleared or applied. A RuntimeException from the policy manager is wrapped in
 * PasswordPolicyException, except an IllegalStateException from the length or character-count
 * setters, which is only logged at debug. getActiveSystemPasswordQuality logs errors and returns
 * the unspecified quality instead of throwing. Subclasses reach the collaborators through the
 * protected getters.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

public abstract class BasePasswordPolicyManager implements PasswordPolicyManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(BasePasswordPolicyManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final PasswordQualityManager passwordQualityManager;
    private final MessageBus messageBus;

    @Inject
    protected BasePasswordPolicyManager(final DevicePolicyManager devicePolicyManager, @Admin ComponentName admin,
                                        final PasswordQualityManager passwordQualityManager, final MessageBus messageBus) {

        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
        this.passwordQualityManager = passwordQualityManager;
        this.messageBus = messageBus;
    }

    /**
     * All four setters share one try block, so an IllegalStateException from one skips the setters
     * after it, while the policy apply as a whole still goes on. The log message attributes the
     * exception to the policy's quality.
     */
    private void setComplexPasswordRestrictions(final DevicePolicyManager dpm, final PasswordPolicy passwordPolicy) {
        try {
            dpm.setPasswordMinimumLetters(getAdmin(), passwordPolicy.getMinimumLetters());
            dpm.setPasswordMinimumNumeric(getAdmin(), passwordPolicy.getMinimumNumbers());
            dpm.setPasswordMinimumLowerCase(getAdmin(), passwordPolicy.getMinimumLowerCase());
            dpm.setPasswordMinimumUpperCase(getAdmin(), passwordPolicy.getMinimumUpperCase());
        } catch (final IllegalStateException ise) {
            LOGGER.debug("Password Quality {} is not sufficient", passwordPolicy.getPasswordQuality(), ise);
        }
    }

    /**
     * Has its own try block, so a rejected minimum length does not stop the character-count
     * restrictions that follow.
     */
    private void setPasswordMinimumLength(final DevicePolicyManager dpm, final PasswordPolicy passwordPolicy) {
        try {
            dpm.setPasswordMinimumLength(getAdmin(), passwordPolicy.getPasswordMinimumLength());
        } catch (final IllegalStateException ise) {
            LOGGER.debug("Password Quality {} is not sufficient", passwordPolicy.getPasswordQuality(), ise);
        }
    }

    @Override
    public void applyPolicy(final PasswordPolicy passwordPolicy) throws PasswordPolicyException {
        doApplyPolicy(getDevicePolicyManager(), passwordPolicy);

        // Quality UNSPECIFIED or COMPLEXITY_NONE sends the "cleared" event, and any other quality
        // sends "applied". The event is sent only after doApplyPolicy returns without throwing.
        final String eventName = passwordPolicy.getPasswordQuality().equals(DefaultPasswordQuality.UNSPECIFIED) ||
                passwordPolicy.getPasswordQuality().equals(DefaultPasswordQuality.COMPLEXITY_NONE)
                ? "net.quaritor.mobicontrol.password-policy-cleared" : "net.quaritor.mobicontrol.password-policy-applied";

        getMessageBus().sendMessage(Message2.forDestination(eventName));
    }

    @Override
    public void applyPolicySilently(final PasswordPolicy passwordPolicy) throws PasswordPolicyException {
        doApplyPolicy(getDevicePolicyManager(), passwordPolicy);
    }

    /**
     * Quality is set first so that the length and character-count setters run against the new
     * quality. Any RuntimeException from the first three calls becomes a PasswordPolicyException,
     * while the two helpers absorb their own IllegalStateException.
     */
    protected void doApplyPolicy(final DevicePolicyManager dpm, final PasswordPolicy passwordPolicy) throws PasswordPolicyException {
        try {
            dpm.setPasswordQuality(getAdmin(), passwordPolicy.getPasswordQuality().getSystemQuality());
            dpm.setMaximumFailedPasswordsForWipe(getAdmin(), passwordPolicy.getMaximumFailedPasswordsForWipe());
            dpm.setMaximumTimeToLock(getAdmin(), passwordPolicy.getMaximumTimeToLock());
            setPasswordMinimumLength(dpm, passwordPolicy);
            setComplexPasswordRestrictions(dpm, passwordPolicy);
        } catch (RuntimeException re) {
            throw new PasswordPolicyException("Failed to check if password is sufficient", re);
        }
    }

    /**
     * Unlike getActivePolicy, a failure here does not propagate: it is logged, and the method
     * falls through to the unspecified quality.
     */
    protected int getActivePasswordQuality(DevicePolicyManager dpm) {
        try {
            return dpm.getPasswordQuality(getAdmin());
        } catch (RuntimeException rt) {
            LOGGER.error("getActivePasswordQuality threw an RuntimeException, return PASSWORD_QUALITY_UNSPECIFIED");
        }
        // return unspecified password quality
        return DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
    }

    @Override
    public PasswordPolicy getActivePolicy() throws PasswordPolicyException {
        return getActivePolicy(getDevicePolicyManager());
    }

    @Override
    public int getActiveSystemPasswordQuality() {
        return getActivePasswordQuality(getDevicePolicyManager());
    }

    protected ComponentName getAdmin() {
        return admin;
    }

    protected DevicePolicyManager getDevicePolicyManager() {
        return devicePolicyManager;
    }

    protected MessageBus getMessageBus() {
        return messageBus;
    }

    protected PasswordQualityManager getPasswordQualityManager() {
        return passwordQualityManager;
    }

    /**
     * Starts from createDefaultPolicy and overwrites quality, wipe count, lock time, length and
     * the four character minimums with the values the policy manager reports. The system quality
     * is mapped through the quality manager. Fields not read here keep the values from
     * createDefaultPolicy.
     */
    protected PasswordPolicy getActivePolicy(final DevicePolicyManager dpm) throws PasswordPolicyException {
        try {
            LOGGER.debug("getting active password policy");
            final PasswordPolicy policy = createDefaultPolicy();

            final PasswordQualityManager qualityManager = getPasswordQualityManager();
            policy.setPasswordQuality(qualityManager.fromSystemQuality(dpm.getPasswordQuality(getAdmin())));
            policy.setMaximumFailedPasswordsForWipe(dpm.getMaximumFailedPasswordsForWipe(getAdmin()));
            policy.setMaximumTimeToLock(dpm.getMaximumTimeToLock(getAdmin()));
            policy.setPasswordMinimumLength(dpm.getPasswordMinimumLength(getAdmin()));
            policy.setMinimumUpperCase(dpm.getPasswordMinimumUpperCase(getAdmin()));
            policy.setMinimumLowerCase(dpm.getPasswordMinimumLowerCase(getAdmin()));
            policy.setMinimumLetters(dpm.getPasswordMinimumLetters(getAdmin()));
            policy.setMinimumNumbers(dpm.getPasswordMinimumNumeric(getAdmin()));

            return policy;
        } catch (RuntimeException re) {
            throw new PasswordPolicyException("Failed to get active password policy", re);
        }
    }
}
