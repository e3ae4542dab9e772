package afw.amapi;

import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkAccountsRemovedCallback;

import http.HttpClientException;

import result.Result;

import coroutines.Continuation;
import coroutines.SafeContinuation;

import intrinsics.CoroutineIntrinsics;

import debug.DebugProbesImpl;

public final class WorkAccountsRemover {

    /**
     * Removes all Android for Work accounts.
     *
     * @return true if operation was successful, false if an error occurred
     */
    public static final Object removeAllAccounts(AndroidForWorkAccountSupport support, Continuation<? super Boolean> $completion) throws HttpClientException {
        SafeContinuation safeCont = new SafeContinuation<>(CoroutineIntrinsics.intercepted($completion));
        support.removeAllAndroidForWorkAccounts(createRemovedCallback(safeCont));
        Object result = safeCont.getResult();
        // The debug probe is notified only when the call actually suspends.
        if (result == CoroutineIntrinsics.coroutineSuspended()) {
            DebugProbesImpl.probeCoroutineSuspended($completion);
        }
        return result;
    }

    private final static WorkAccountsRemovedCallback createRemovedCallback(Continuation<? super Boolean> continuation) {
        return new WorkAccountsRemovedCallback() {
            @Override
            public void onSuccess(){
                Continuation target = continuation;
                Result.Companion companion = Result.Companion;
                target.resumeWith(Result.constructor_impl(Boolean.TRUE));
            }

            @Override
            public void onFailure(Error error){
                Continuation target = continuation;
                Result.Companion companion = Result.Companion;
                target.resumeWith(Result.constructor_impl(Boolean.FALSE));
            }

        };
    }
}
