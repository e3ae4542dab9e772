/*
 * Represents one activated critical alarm session by its UUID and asks the service to close it.
 * Closing goes through the shared MdaClientManager as an asynchronous operation with a timeout,
 * and any failure is only logged. A flag lets each object send at most one close request. finalize
 * also calls close, so a session that was never closed explicitly is closed when it is collected.
 */
package com.zenvovo.imda.sdk.notifications;

import android.content.Context;

import com.zenvovo.imda.sdk.client.IMdaClient;
import com.zenvovo.imda.sdk.client.MdaClientManager;
import com.zenvovo.imda.sdk.client.MdaClientOperation;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

import java.util.UUID;

class MdaCriticalAlarmSession implements IMdaCriticalAlarmSession {

    private final UUID mSessionUuid;
    private final Context mContext;
    private boolean mSessionCloseTriggered = false;

    public MdaCriticalAlarmSession(UUID sessionUuid, Context context) {
        mSessionUuid = sessionUuid;
        mContext = context;
    }

    @Override
    public void close() {
        if (mSessionCloseTriggered) {
            return;
        }
        // The flag is set before the request and is never reset, so a later explicit or finalizer
        // close does nothing, even if the first request failed.
        mSessionCloseTriggered = true;
        final UUID finalSessionUuid = mSessionUuid;
        MdaClientManager mdaClientManager = MdaClientManager.getInstance(mContext);
        mdaClientManager.call(new MdaClientOperation.IMdaOperationRunnable() {
            @Override
            public void run(IMdaClient imdaClient) throws MdaSdkException {
                imdaClient.closeCriticalAlarmSession(finalSessionUuid);
            }
        }).timeout(5000).onFailure(new MdaClientOperation.IMdaFailureOperationRunnable() {
            @Override
            public void run(MdaSdkResult result) {
                // Nothing is retried here, because the flag is already set and a second close
                // returns at once.
                MdaSdkLogger.e("Failed to close CriticalAlarmSession: " + mSessionUuid.toString() + ". Error: " + result.name());
            }
        }).run();

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Relies on the flag, so an object that was already closed sends no second request.
        close();
    }

    @Override
    public UUID getUuid() {
        return mSessionUuid;
    }
}
