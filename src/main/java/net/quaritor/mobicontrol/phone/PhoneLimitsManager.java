/*
 * Turns LimitValues into Samsung Knox PhoneRestrictionPolicy calls, each carrying day, week and
 * month limits in that order. For calls and SMS, two empty directions switch the policy's counting
 * off. Otherwise counting is switched on if it is not already, and only then are the non-empty
 * directions written, so an empty direction keeps whatever limit the policy already holds. Data
 * call limits are always written, with the enable flag taken from their emptiness. The reset
 * methods pass straight through to the policy's counters.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneLimitsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PhoneLimitsManager.class);
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public PhoneLimitsManager(final PhoneRestrictionPolicy phoneRestrictionPolicy) {
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    private void doCallLimitsInternal(final LimitValues<Integer> outLimits,
                                      final LimitValues<Integer> inLimits) {
        // Example: out (5, 20, 60) and an empty in give one setLimitOfOutgoingCalls(5, 20, 60)
        // call and leave incoming limits untouched.
        if (!outLimits.empty()) {
            phoneRestrictionPolicy.setLimitOfOutgoingCalls(outLimits.getLimitByDay(),
                    outLimits.getLimitByWeek(), outLimits.getLimitByMonth());
        }

        if (!inLimits.empty()) {
            phoneRestrictionPolicy.setLimitOfIncomingCalls(inLimits.getLimitByDay(),
                    inLimits.getLimitByWeek(), inLimits.getLimitByMonth());
        }
    }

    private void doSmsLimitsInternal(final LimitValues<Integer> outLimits,
                                     final LimitValues<Integer> inLimits) {
        if (!outLimits.empty()) {
            phoneRestrictionPolicy.setLimitOfOutgoingSms(outLimits.getLimitByDay(),
                    outLimits.getLimitByWeek(), outLimits.getLimitByMonth());
        }

        if (!inLimits.empty()) {
            phoneRestrictionPolicy.setLimitOfIncomingSms(inLimits.getLimitByDay(),
                    inLimits.getLimitByWeek(), inLimits.getLimitByMonth());
        }
    }

    private boolean enableCallLimitsRestriction() {
        // Reads the current state first, so the enable call is made only when counting is off; the
        // result is true when counting was already on or the enable call reported success.
        boolean result = phoneRestrictionPolicy.isLimitNumberOfCallsEnabled();

        if (!result) {
            result = phoneRestrictionPolicy.enableLimitNumberOfCalls(true);
        }

        return result;
    }

    private boolean enableSmsLimitsRestriction() {
        // Same check-then-enable order as for calls, applied to SMS counting.
        boolean result = phoneRestrictionPolicy.isLimitNumberOfSmsEnabled();

        if (!result) {
            result = phoneRestrictionPolicy.enableLimitNumberOfSms(true);
        }

        return result;
    }

    public void resetCallsCount() {
        phoneRestrictionPolicy.resetCallsCount();
    }

    public void resetDataCount() {
        phoneRestrictionPolicy.resetDataCallLimitCounter();
    }

    public void resetSmsCount() {
        phoneRestrictionPolicy.resetSmsCount();
    }

    public void setCallLimits(final LimitValues<Integer> outLimits,
                              final LimitValues<Integer> inLimits) {
        LOGGER.debug("out={}, in={}", outLimits, inLimits);

        if (outLimits.empty() && inLimits.empty()) {
            // With both directions empty, counting is switched off and no limits are written, so
            // the limits held in the policy stay as they were.
            phoneRestrictionPolicy.enableLimitNumberOfCalls(false);
            return;
        }

        // If enabling fails, neither direction is written and the caller is not told; this log
        // line is the only trace.
        if (enableCallLimitsRestriction()) {
            doCallLimitsInternal(outLimits, inLimits);
        } else {
            LOGGER.error("Failed enabling call limits restriction!");
        }
    }

    public void setDataCallLimits(final LimitValues<Long> dataLimits) {
        LOGGER.debug("{}", dataLimits);
        // The enable flag is set before the limits, and the limits are written even when empty, so
        // disabling also overwrites the data limits held in the policy.
        phoneRestrictionPolicy.setDataCallLimitEnabled(!dataLimits.empty());
        phoneRestrictionPolicy.setLimitOfDataCalls(dataLimits.getLimitByDay(),
                dataLimits.getLimitByWeek(), dataLimits.getLimitByMonth());
    }

    public void setSmsLimits(final LimitValues<Integer> outLimits, final LimitValues<Integer> inLimits) {
        LOGGER.debug("out={}, in={}", outLimits, inLimits);

        if (outLimits.empty() && inLimits.empty()) {
            phoneRestrictionPolicy.enableLimitNumberOfSms(false);
            return;
        }

        if (enableSmsLimitsRestriction()) {
            doSmsLimitsInternal(outLimits, inLimits);
        } else {
            LOGGER.error("Failed enabling sms limits restriction!");
        }
    }
}
