package com.zenvovo.imda.sdk.notifications;

import android.content.Context;
import android.content.Intent;

import com.zenvovo.imda.sdk.client.IMdaClient;
import com.zenvovo.imda.sdk.client.MdaClientManager;
import com.zenvovo.imda.sdk.client.MdaClientOperation;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

import java.util.UUID;

/**
 * Automatically activates and closes critical alarm session according to the corresponding
 * lifecycle events of the activities that being tracked. Any activity in order to use the
 * critical alarms functionality has to be started with intent indicating alarm session ID
 * to be used. Otherwise - the alarm session will not be activated.
 *
 */
public class MdaCriticalAlarmActivityDelegate {

    /**
     * Application context, kept for the delegate's lifetime to reach MdaClientManager.
     */
    private Context mAppContext;
    /**
     * Null while no session is active. It is set by the activation callback and cleared by
     * closeCriticalAlarmSession.
     */
    private IMdaCriticalAlarmSession mMdaCriticalAlarmSession;
    private MdaClientOperation.IMdaFailureOperationRunnable mMdaFailureOperationRunnable;

    public MdaCriticalAlarmActivityDelegate(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * Activates the critical alarm session with the given uuid that must be supplied in the activity
     * intent.
     */
    private void activateCriticalAlarmSession(Intent activityIntent) {
        // With no intent, or no session id extra, the activity is not tracking an alarm and
        // nothing is activated.
        if (activityIntent == null) {
            return;
        }

        // The extra must hold a UUID. Any other Serializable type makes this cast throw
        // ClassCastException.
        final UUID sessionUuid = (UUID) activityIntent.getSerializableExtra(
                "MDA_EXTRA_CRITICAL_ALARM_SESSION_ID");

        if (sessionUuid == null) {
            return;
        }

        // Stops the same session from being activated again when onStart runs after the activity
        // returns to the foreground.
        if (mMdaCriticalAlarmSession != null && sessionUuid.equals(mMdaCriticalAlarmSession.getUuid())) {
            MdaSdkLogger.i("Critical Alarm: #3 : Skipped Critical Alarm session activation as the session has already been activated.");
            return;
        }

        final MdaClientManager mdaClientManager = MdaClientManager.getInstance(mAppContext);
        mdaClientManager.call(new MdaClientOperation.IMdaOperationRunnable() {
            @Override
            public void run(IMdaClient imdaClient) throws MdaSdkException {
                mMdaCriticalAlarmSession = imdaClient.activateCriticalAlarmSession(sessionUuid);
                MdaSdkLogger.i("Critical Alarm: #3 : Critical Alarm session activation succeeded");
            }
        }).timeout(500).onFailure(new MdaClientOperation.IMdaFailureOperationRunnable() {
            @Override
            public void run(MdaSdkResult result) {
                MdaSdkLogger.i("Critical Alarm: #3 : Failed to activate Critical Alarm session. Error: " + result.name());
                // The listener is optional, and the failure is logged either way.
                if (mMdaFailureOperationRunnable != null) {
                    mMdaFailureOperationRunnable.run(result);
                }
            }
        }).run();
    }

    /**
     * Closes critical alarm session associated with current activity
     */
    public void closeCriticalAlarmSession() {
        // Does nothing when no session is active. Repeated calls from finish and onDestroy
        // therefore close the session at most once.
        if(mMdaCriticalAlarmSession == null) {
            return;
        }
        MdaSdkLogger.i("Critical Alarm: #4 : Closing Critical Alarm session");
        mMdaCriticalAlarmSession.close();
        // Cleared after close so that a later activation of the same UUID is not skipped by the
        // duplicate check.
        mMdaCriticalAlarmSession = null;
    }

    public void onDestroy() {
        closeCriticalAlarmSession();
    }

    public void onFinish() {
        closeCriticalAlarmSession();
    }

    public void onStart(final Intent intent) {
        activateCriticalAlarmSession(intent);
    }

    /**
     * Sets a callback which will be notified in case Critical Alarm session activation failure.
     * @param failureOperationRunnable The callback which should be run in case of any failure.
     */
    public void setOnAlarmSessionActivationFailedListener(MdaClientOperation.IMdaFailureOperationRunnable failureOperationRunnable) {
        mMdaFailureOperationRunnable = failureOperationRunnable;
    }
}
