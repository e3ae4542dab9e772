/*
 * Stands in for a real client when one cannot be created, and keeps the reason it was given. Calls
 * that only send something to the service do nothing, isConnected always returns false and
 * checkCanSetUserCredentials returns the stored reason. Each method that must return data or carry
 * out a required action throws MdaSdkException. connect never connects; it reports the stored
 * reason to its callback on the main thread.
 */
package com.zenvovo.imda.sdk.client;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.client.callbacks.IMdaEventsListener;
import com.zenvovo.imda.sdk.client.callbacks.IMdaServiceConnectionListener;
import com.zenvovo.imda.sdk.common.CredentialField;
import com.zenvovo.imda.sdk.common.MdaEvent;
import com.zenvovo.imda.sdk.common.MdaLogSeverity;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.common.MdaState;
import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.models.IMdaUserCredentials;
import com.zenvovo.imda.sdk.models.IMdaUserIdentity;
import com.zenvovo.imda.sdk.notifications.IMdaCriticalAlarmSession;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;
import com.zenvovo.imda.sdk.utils.secure.SecureString;

import java.util.Map;
import java.util.UUID;

/**
 * Represents stub MdaClient for the case when MdaClient cannot be created.
 */
class MdaStubClient implements IMdaClient {

    /**
     * The reason given at construction; it appears in every thrown message and in the connection
     * failure, while each thrown exception carries failure as its result rather than this value.
     */
    private MdaSdkResult mCommonFailureReason;

    MdaStubClient(final MdaSdkResult reason) {
        MdaSdkLogger.w("Created stub MdaClient instance. Reason: " + reason);
        mCommonFailureReason = reason;
    }

    /**
     * Does nothing, whereas activating or opening a session throws.
     */
    @Override
    public void closeCriticalAlarmSession(final UUID sessionUuid) throws MdaSdkException {
        // NO-OP
    }

    @Override
    public void disconnect() {
        // NO-OP
    }

    @Override
    public void unsubscribeFromMdaEvents() {
        // NO-OP
    }

    /**
     * Shared by every throwing method, giving "MdaClient error: " followed by the reason's string
     * form.
     */
    private String getFailureReasonMessage() {
        return "MdaClient error: " + mCommonFailureReason;
    }

    @Override
    public IMdaCriticalAlarmSession activateCriticalAlarmSession(final UUID sessionUuid) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void log(final MdaLogSeverity severity, final String message) {
        // NO-OP
    }

    /**
     * Returns the stored reason instead of throwing, so callers of this check need no exception
     * handling here either.
     */
    @Override
    public MdaSdkResult checkCanSetUserCredentials() {
        return mCommonFailureReason;
    }

    /**
     * The failure is posted to the main thread, so connect returns before the callback runs, and a
     * null callback fails only when that posted task executes.
     */
    @Override
    public void connect(final IMdaServiceConnectionListener callback) {
        MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onConnectionFailed(mCommonFailureReason);
            }
        });
    }

    @Override
    public MdaState getMdaState() throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public long getServerApiVersion() throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public IMdaUserCredentials getUserCredentials() throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public IMdaUserCredentials getUserCredentials(final String... fields) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public IMdaUserCredentials getUserCredentials(final CredentialField... fields) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public IMdaUserIdentity getUserIdentity() throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public void handleExternalEvent(final MdaSdk.ExternalEvent externalEvent) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public void logoutUser() throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public UUID openCriticalAlarmSession() throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public void setUserCredentials(final Map<CredentialField, SecureString> credentials) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public void subscribeForMdaEvent(final MdaEvent event, final IMdaEventsListener listener) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public void subscribeForMdaEvents(final IMdaEventsListener listener) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

}
