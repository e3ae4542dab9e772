/*
 * Exposes a binder whose executeCommand passes a command id and content to the injected notifier,
 * but only for callers that pass the base service's checks.
 */
package net.quaritor.mobicontrol.apiservice.comm;

import android.os.IBinder;

import allowedapps.AppPermission;

import javax.inject.Inject;

import net.quaritor.mobicontrol.apiservice.BaseApiService;

import notify.DsNotifier;

public final class CommApiService extends BaseApiService {

    @Inject
    private DsNotifier commApiServiceProcessor;

    @Override
    public IBinder createBinder() {
        return new CommBinder();
    }

    public final class CommBinder extends CommApiServiceInterface.Stub {
        @Override
        public boolean executeCommand(int commandId, String content) {
            // The checks short-circuit from left to right, so the notifier is reached only after
            // both caller checks pass and injection has set it; any failure returns false without
            // sending.
            return isVerifiedCaller(AppPermission.COMM_API)
                    && isVerifiedSotiCaller()
                    && commApiServiceProcessor != null
                    && commApiServiceProcessor.sendNotify(commandId, content);
        }
    }
}
