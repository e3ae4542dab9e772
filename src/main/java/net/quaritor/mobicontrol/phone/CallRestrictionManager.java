/*
 * Pushes call and SMS restriction patterns from CallRestrictionSettings into the Knox
 * PhoneRestrictionPolicy. Applying always touches all four directions: a non-empty pattern is set
 * and an empty one removes any existing restriction, so settings are replaced rather than merged.
 * removePolicy clears all four.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallRestrictionManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CallRestrictionManager.class);

    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public CallRestrictionManager(final PhoneRestrictionPolicy phoneRestrictionPolicy) {
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    /**
     * Each direction is decided only by its own pattern.
     */
    private void applyCallPolicy(CallRestrictionSettings policy) {
        if (policy.hasIncomingCallPattern()) {
            LOGGER.debug("applying incoming call pattern");
            phoneRestrictionPolicy.setIncomingCallRestriction(policy.getIncomingCallPattern());
        } else {
            LOGGER.debug("removing incoming call pattern");
            phoneRestrictionPolicy.removeIncomingCallRestriction();
        }

        if (policy.hasOutgoingCallPattern()) {
            LOGGER.debug("applying outgoing call pattern");
            phoneRestrictionPolicy.setOutgoingCallRestriction(policy.getOutgoingCallPattern());
        } else {
            LOGGER.debug("removing outgoing call pattern");
            phoneRestrictionPolicy.removeOutgoingCallRestriction();
        }
    }

    /**
     * Follows the same set-or-remove rule as for calls, using the SMS patterns.
     */
    private void applySmsPolicy(CallRestrictionSettings policy) {
        if (policy.hasIncomingSmsPattern()) {
            LOGGER.debug("applying incoming sms pattern");
            phoneRestrictionPolicy.setIncomingSmsRestriction(policy.getIncomingSmsPattern());
        } else {
            LOGGER.debug("removing incoming sms pattern");
            phoneRestrictionPolicy.removeIncomingSmsRestriction();
        }

        if (policy.hasOutgoingSmsPattern()) {
            LOGGER.debug("applying outgoing sms pattern");
            phoneRestrictionPolicy.setOutgoingSmsRestriction(policy.getOutgoingSmsPattern());
        } else {
            LOGGER.debug("removing outgoing sms pattern");
            phoneRestrictionPolicy.removeOutgoingSmsRestriction();
        }
    }

    /**
     * Call patterns are applied before SMS patterns; if a Knox call throws, the directions after
     * it are left unchanged.
     */
    public void applyPolicy(CallRestrictionSettings policy) {
        LOGGER.debug("Policy: {}", policy);
        applyCallPolicy(policy);
        applySmsPolicy(policy);
    }

    /**
     * Removes every restriction without consulting any settings. The end state is the same as
     * applying settings whose four patterns are all empty.
     */
    public void removePolicy() {
        LOGGER.debug("removing all patterns");

        phoneRestrictionPolicy.removeIncomingSmsRestriction();
        phoneRestrictionPolicy.removeOutgoingSmsRestriction();
        phoneRestrictionPolicy.removeIncomingCallRestriction();
        phoneRestrictionPolicy.removeOutgoingCallRestriction();
    }
}
