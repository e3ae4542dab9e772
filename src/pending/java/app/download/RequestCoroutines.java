/*
 * Bridges the callback-based HttpSender.send into a Kotlin suspend function that Java can call.
 * sendSuspend follows the suspend calling convention: it takes the caller's Continuation last. It
 * returns either the response directly or COROUTINE_SUSPENDED, in which case the callback resumes
 * the coroutine later.
 */
package app.download;

import app.http.HttpCallback;
import app.http.HttpClientException;
import app.http.HttpRequestBody;
import app.http.HttpResponse;
import app.http.HttpSender;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

/**
 * Helper to convert callback based http apis to coroutines based.
 */
public final class RequestCoroutines {
    private static HttpCallback asCallback(final Continuation<? super HttpResponse> continuation) {
        return new HttpCallback() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                // A successful Result is represented by the bare value, so the response is passed
                // on unwrapped.
                continuation.resumeWith(httpResponse);
            }

            @Override
            public void onFailure(Exception e) {
                // Failures must be wrapped with createFailure so the resumed coroutine rethrows
                // the exception instead of receiving it as a value.
                continuation.resumeWith(ResultKt.createFailure(e));
            }
        };
    }

    public static Object sendSuspend(final HttpSender httpSender,
                                     final String target,
                                     final HttpRequestBody httpRequestBody,
                                     final Continuation<? super HttpResponse> continuation) throws HttpClientException {
        // SafeContinuation lets a callback that fires before getOrThrow hand back its value
        // synchronously; otherwise the coroutine resumes later through the intercepted dispatcher.
        final SafeContinuation callbackContinuation = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        // An HttpClientException thrown by send propagates to the caller before any suspension
        // takes place.
        httpSender.send(target, httpRequestBody, asCallback(callbackContinuation));
        // Throws the failure directly if onFailure has already run.
        Object result = callbackContinuation.getOrThrow();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }
}
