/*
 * Bridges the callback-based removal of work accounts into a Kotlin suspend function that yields
 * true on success and false on failure. The callback resumes a safe continuation. If it fires
 * before getOrThrow runs, the boolean is returned directly; otherwise the suspended marker goes
 * back to the caller and the boolean arrives later on resumption.
 */
package afw.amapi;

import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkAccountsRemovedCallback;

import app.http.HttpClientException;

import kotlin.Result;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

public final class WorkAccountsRemover {

    /**
     * Removes all Android for Work accounts.
     *
     * @return true if operation was successful, false if an error occurred
     */
    public static final Object removeAllAccounts(AndroidForWorkAccountSupport support, Continuation<? super Boolean> $completion) throws HttpClientException {
        SafeContinuation safeCont = new SafeContinuation<>(IntrinsicsKt.intercepted($completion));
        support.removeAllAndroidForWorkAccounts(createRemovedCallback(safeCont));
        Object result = safeCont.getOrThrow();
        // The debug probe is notified only when the call actually suspends.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended($completion);
        }
        return result;
    }

    private final static WorkAccountsRemovedCallback createRemovedCallback(Continuation<? super Boolean> continuation) {
        return new WorkAccountsRemovedCallback() {
            @Override
            public void onSuccess(){
                Continuation target = continuation;
                Result.Companion companion = Result.Companion;
                target.resumeWith(Boolean.TRUE);
            }

            @Override
            public void onFailure(Error error){
                Continuation target = continuation;
                Result.Companion companion = Result.Companion;
                // A failure resumes with false instead of an exception, so the error object is not
                // passed on to the caller.
                target.resumeWith(Boolean.FALSE);
            }

        };
    }
}
