package com.zenvovo.imda.sdk.notifications;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvovo.imda.sdk.client.MdaClientOperation;
import com.zenvovo.imda.sdk.utils.ActivityUtils;

/**
 * The base class for activities that track a critical alarm session.
 */
public class MdaAlarmSessionTrackingActivity extends AppCompatActivity {

    /**
     * Only assigned in onCreate, so every method below needs onCreate to have run first.
     */
    private MdaCriticalAlarmActivityDelegate mMdaCriticalAlarmActivityDelegate;

    /**
     * Closes Critical Alarm session
     */
    protected final void closeCriticalAlarmSession() {
        mMdaCriticalAlarmActivityDelegate.closeCriticalAlarmSession();
    }

    @Override
    public void finish() {
        // Lock task is stopped before the session is closed and before super.finish ends the
        // activity.
        ActivityUtils.stopLockTask(this);
        mMdaCriticalAlarmActivityDelegate.onFinish();

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMdaCriticalAlarmActivityDelegate = new MdaCriticalAlarmActivityDelegate(getApplicationContext());
        mMdaCriticalAlarmActivityDelegate.onFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any session still open after super.onDestroy. It does nothing if finish already
        // closed and cleared the session.
        mMdaCriticalAlarmActivityDelegate.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start and reads the session id from the launching intent. The delegate
        // skips activation when that session is already active.
        mMdaCriticalAlarmActivityDelegate.onStart(getIntent());
    }

    /**
     * Sets a callback which will be notified in case Critical Alarm session activation failure.
     * @param failureOperationRunnable The callback which should be run in case of any failure.
     */
    protected void setOnAlarmSessionActivationFailedListener(MdaClientOperation.IMdaFailureOperationRunnable failureOperationRunnable) {
        mMdaCriticalAlarmActivityDelegate.setOnAlarmSessionActivationFailedListener(failureOperationRunnable);
    }
}
