/*
 * Enforces incoming and outgoing call policies. doApply reads the stored policy and swaps in a new
 * CallPolicyChecker, doRollback swaps in one built from an empty policy, and doWipe clears storage
 * before rolling back. Call detection code asks isIncomingNumberBlocked or
 * isOutgoingNumberBlocked. A blocked number is logged and a notification is posted to the handler,
 * while ending the call is left to the caller through cancelCall.
 */
package net.quaritor.mobicontrol.phone;

import android.annotation.SuppressLint;
import android.os.Handler;

import app.feature.FeatureException;
import app.feature.PayloadExecutor;
import app.feature.ReportingLifecycleFeature;
import app.util2.StringUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import execution.Pipeline;

import net.quaritor.mobicontrol.admin.AdminContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.FeatureType;

/**
 * Processor for policies restricting incoming/outgoing phone calls.
 */
@Singleton
public class CallPolicyProcessor extends ReportingLifecycleFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger(CallPolicyProcessor.class);

    private final CallPolicyManager callPolicyManager;
    private final CallPolicyStorage policyStorage;
    private final CallPolicyNotifier notifier;
    private final Handler handler;
    private final EmergencyNumberVerifier emergencyNumberVerifier;

    /**
     * Replaced as a whole on apply, rollback and wipe; it is volatile so a thread checking a
     * number sees the latest checker without locking.
     */
    private volatile CallPolicyChecker policyChecker;

    /**
     * Create new instance of CallPolicyProcessor.
     *
     * @param callPolicyManager manager used to block calls and query telephony state
     * @param policyStorage     storage of the call policy settings
     * @param context          current admin context
     * @param notifier         notifier, which implement notification for server/user
     * @param pipeline         command processor
     * @param messageHandler   handler on which notifications are posted
     * @param payloadExecutor  payload executor
     * @param emergencyNumberVerifier verifier for emergency numbers
     */
    @Inject
    public CallPolicyProcessor(CallPolicyManager callPolicyManager, CallPolicyStorage policyStorage, AdminContext context,
                               CallPolicyNotifier notifier, Pipeline pipeline, Handler messageHandler, PayloadExecutor payloadExecutor,
                               EmergencyNumberVerifier emergencyNumberVerifier) {
        super(context, pipeline, payloadExecutor, policyStorage);
        this.callPolicyManager = callPolicyManager;
        this.policyStorage = policyStorage;
        this.notifier = notifier;
        this.handler = messageHandler;
        this.emergencyNumberVerifier = emergencyNumberVerifier;
        // Starts with a checker over an empty policy, so checks made before the first apply still
        // have a checker to use.
        this.policyChecker = new CallPolicyChecker(CallPolicy.empty(), emergencyNumberVerifier);
    }

    @SuppressLint("VisibleForTests")
    private static String fixNumber(String number) {
        // Null or empty numbers become the "<unknown>" marker, which a policy can list explicitly
        // to match them.
        return StringUtils.isEmpty(number) ? CallPolicyBase.UNKNOWN : number;
    }

    private void notify(final String number, final boolean incoming) {
        LOGGER.info("Security policies restrict {} call, number: {}",
                (incoming ? "incoming" : "outgoing"), number);
        // The notification runs later on the handler's thread and reads policyChecker at that
        // moment to get the notify flags.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifier.notify(incoming, number, policyChecker.getPolicy());
            }
        });
    }

    private boolean shouldAbortOutgoingCall(String number) {
        return !policyChecker.isOutgoingCallAllowed(number);
    }

    private boolean shouldRejectIncomingCall(String number) {
        // An incoming number is rejected only while the phone is ringing; otherwise the policy is
        // not consulted.
        return callPolicyManager.isIncomingCall() && !policyChecker.isIncomingCallAllowed(number);
    }

    public void cancelCall() {
        callPolicyManager.blockCall();
    }

    @Override
    public void doApply() throws FeatureException {
        final CallPolicy callPolicy = policyStorage.getPolicy();
        LOGGER.debug("Call policy is:[{}]", callPolicy);
        // Fails the apply when the device lacks telephony but the policy is valid. The old checker
        // stays in place because the swap below is skipped.
        if (!callPolicyManager.isTelephonySupported() && callPolicy.isValid()) {
            throw new FeatureException("callpolicy");
        }
        policyChecker = new CallPolicyChecker(callPolicy, emergencyNumberVerifier);
    }

    @Override
    protected void doRollback() throws FeatureException {
        policyChecker = new CallPolicyChecker(CallPolicy.empty(), emergencyNumberVerifier);
    }

    @Override
    public void doWipe() throws FeatureException {
        policyStorage.clearAll();
        doRollback();
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.PHONE_CALL_POLICY;
    }

    public boolean isIncomingNumberBlocked(String number) {
        LOGGER.debug("Call from {}", number);
        String normalizedNumber = fixNumber(number);
        LOGGER.debug("Detected incoming call, number = {}", normalizedNumber);

        // Example: with an incoming whitelist of "^5551234$", a ringing call from "555-1234"
        // passes because only the digits are compared, while a call from "5559999" is rejected and
        // notified.
        if (shouldRejectIncomingCall(normalizedNumber)) {
            notify(normalizedNumber, true);
            return true;
        }
        return false;
    }

    public boolean isOutgoingNumberBlocked(String number) {
        LOGGER.debug("Detected outgoing call, number = {}", number);
        String normalizedNumber = fixNumber(number);
        // Unlike incoming checks, outgoing checks do not depend on the call state.
        if (shouldAbortOutgoingCall(normalizedNumber)) {
            notify(normalizedNumber, false);
            return true;
        }
        return false;
    }
}
