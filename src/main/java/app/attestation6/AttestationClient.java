/*
 * Bridges two Google Play Services attestation calls, SafetyNet attest and Play Integrity token
 * requests, into Kotlin suspend-style methods that return either a string result or the coroutine
 * suspension marker. Each request method wraps the caller's continuation in a cancellable
 * continuation and checks Play Services through isGmsAvailable. It then either resumes that
 * continuation at once with a failure, or starts the Play task and registers listeners on it. A
 * SuccessListenerAdapter forwards the task result to a response callback that resumes with the
 * token or JWS string, while a failure listener resumes with the task's exception.
 */
package app.attestation6;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.inject.Inject;

import exceptions2.SyveTroException;
import exceptions2.SyveTroStateException;

import java.nio.charset.Charset;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AttestationClient implements AttestationApi {


    /**
     * Holds the application context derived in the constructor rather than the context passed in,
     * so the client does not keep a shorter-lived context reachable.
     */
    private final Context context;
    public static final Companion Companion = new Companion();
    private static final   Logger LOG = LoggerFactory.getLogger(AttestationClient.class);



    /**
     * Holds no members; its private constructor means the static Companion field is its only
     * instance.
     */
    public static final class Companion {

        private Companion() {
        }

    }



    /**
     * Failure message the SafetyNet path uses when isGmsAvailable returns false.
     */
    private static final String GMS_UNAVAILABLE_MESSAGE = "Google play services not installed or outdated";


    @Inject
    public AttestationClient(Context context) {
        // getApplicationContext is called here, so every later Play Services call in this class
        // runs against the application context.
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;
    }

    /**
     * Asks GoogleApiAvailability for the device's Play Services status, logs any non-success code
     * at debug level, and returns false in that case, so both request methods can fail fast before
     * starting a task.
     */
    private final boolean isGmsAvailable() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context);
        // Any other code counts as unavailable.
        boolean available = resultCode == ConnectionResult.SUCCESS;
        if (!available) {
            LOG.debug("GMS not installed or outdated on device, cannot get attestation response, ConnectionResult code is " + resultCode);
        }
        return available;
    }

    @Override
    public Object requestIntegrityToken2(String nonce, Continuation<? super String> continuation) {

        // The intercepted continuation is what the cancellable continuation resumes, so results
        // delivered from Play task callbacks are dispatched back through the caller's dispatcher.
        Continuation continuationIntercepted = IntrinsicsKt.intercepted(continuation);
        CancellableContinuationImpl cancellableContinuationImpl = new CancellableContinuationImpl(continuationIntercepted, 1);
        // Links the continuation to the caller's job so that cancelling the job cancels it; this
        // happens before any resume below.
        cancellableContinuationImpl.initCancellability();
        // Without Play Services the continuation completes synchronously with a SyveTroException,
        // so getResult below returns that outcome instead of the suspension marker.
        if (!isGmsAvailable()) {
            Result.Companion companion = Result.Companion;
            Object failure = ResultKt.createFailure(new SyveTroException("Google play services not installed or outdated"));
            cancellableContinuationImpl.resumeWith(failure);
        } else if (cancellableContinuationImpl.isActive()) {
            // The nonce travels inside an IntegrityTokenRequest; the returned task completes later
            // and reports through the listeners attached next.
            Task<IntegrityTokenResponse> taskRequestIntegrityToken = IntegrityManagerFactory.create(this.context.getApplicationContext()).requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build());
            AttestationClient.IntegrityResponseCallback
                    responseCallback =
                    new  AttestationClient.IntegrityResponseCallback(cancellableContinuationImpl);
            // The task reports either success or failure, and either listener resumes the same
            // continuation: success via the adapter and IntegrityResponseCallback, failure via
            // IntegrityFailureListener.
            taskRequestIntegrityToken.addOnSuccessListener(new AttestationClient.SuccessListenerAdapter(responseCallback)).addOnFailureListener(new AttestationClient.IntegrityFailureListener(cancellableContinuationImpl));
        }
        // While the task is pending, getResult returns the suspension marker, which is reported to
        // the coroutine debug probes before being returned to the caller.
        Object result = cancellableContinuationImpl.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    /**
     * Follows the same flow as requestIntegrityToken2 with one more check: Play Services
     * availability is tested first, then a null or empty API key resumes with
     * SyveTroStateException before any network call.
     */
    @Override
    public Object requestSafetyNetAttestation(String nonce, String apiKey, Continuation<? super String> continuation) {
        Continuation continuationIntercepted = IntrinsicsKt.intercepted(continuation);
        CancellableContinuationImpl cancellableContinuationImpl = new CancellableContinuationImpl(continuationIntercepted, 1);
        cancellableContinuationImpl.initCancellability();
        if (!isGmsAvailable()) {
            Result.Companion companion = Result.Companion;
            Object failure = ResultKt.createFailure(new SyveTroException(GMS_UNAVAILABLE_MESSAGE));
            cancellableContinuationImpl.resumeWith(failure);
        } else if (apiKey == null || apiKey.length() == 0) {
            Result.Companion companion2 = Result.Companion;
            Object failure = ResultKt.createFailure(new SyveTroStateException("Missing api key"));
            cancellableContinuationImpl.resumeWith(failure);
        } else if (cancellableContinuationImpl.isActive()) {
            SafetyNetClient client = SafetyNet.getClient(this.context);
            // attest takes the nonce as bytes; with UTF-8 an ASCII nonce such as "abc" becomes 3
            // bytes, while non-ASCII characters take more than one byte each.
            Charset charsetForName = Charset.forName("UTF-8");
            byte[] bytes = nonce.getBytes(charsetForName);
            Task<SafetyNetApi.AttestationResponse> taskAttest = client.attest(bytes, apiKey);
            AttestationClient.SafetyNetResponseCallback responseCallback = new SafetyNetResponseCallback(cancellableContinuationImpl);
            // Success is routed through SuccessListenerAdapter into SafetyNetResponseCallback, and
            // failure through SafetyNetFailureListener; both resume the same continuation.
            taskAttest.addOnSuccessListener(new AttestationClient.SuccessListenerAdapter(responseCallback)).addOnFailureListener(new SafetyNetFailureListener(cancellableContinuationImpl));
        }
        Object result = cancellableContinuationImpl.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    /**
     * Resumes the continuation with the token of a successful integrity response.
     */
    static final class IntegrityResponseCallback implements Function1 {
        /**
         * Implements Function1 so it can be wrapped by SuccessListenerAdapter; invoke casts the
         * untyped task result, so it must only be attached to an integrity token task.
         */
        final CancellableContinuation<String> continuation;

        IntegrityResponseCallback(CancellableContinuation<? super String> continuation) {
            this.continuation = (CancellableContinuation<String>) continuation;
        }

        public final void onResponse(IntegrityTokenResponse response) {
            LOG.debug("Got Successful attestation response");
            String token = response.token();
            LOG.debug("jwsResult received");
            // A plain non-failure value passed to resumeWith counts as a successful result, so the
            // suspended caller receives the token string.
            continuation.resumeWith(token);
        }

        @Override
        public Object invoke(Object response) {
            onResponse((IntegrityTokenResponse) response);
            // Function1 requires a return value; Unit marks that nothing is produced.
            return Unit.INSTANCE;
        }
    }

    /**
     * Resumes the continuation with the error of a failed integrity request.
     */
    static final class IntegrityFailureListener implements OnFailureListener {
        final CancellableContinuation<String> continuation;

        IntegrityFailureListener(CancellableContinuation<? super String> continuation) {
            this.continuation = (CancellableContinuation<String>) continuation;
        }

        @Override
        public final void onFailure(Exception exception) {
            LOG.debug("Failed to get attestation response");
            Continuation target = continuation;
            Result.Companion companion = Result.Companion;
            target.resumeWith(ResultKt.createFailure(exception));
        }
    }

    /**
     * Resumes the continuation with the JWS result of a successful SafetyNet response.
     */
    static final class SafetyNetResponseCallback implements Function1 {
        /**
         * Same shape as IntegrityResponseCallback, but its invoke casts to
         * SafetyNetApi.AttestationResponse, so it must only be attached to a SafetyNet attest
         * task.
         */
        final CancellableContinuation<String> continuation;

        SafetyNetResponseCallback(CancellableContinuation<? super String> continuation) {
            this.continuation = (CancellableContinuation<String>) continuation;
        }

        public final void onResponse(SafetyNetApi.AttestationResponse response) {
            LOG.debug("Got Successful attestation response");
            String jwsResult = response.getJwsResult();
            LOG.debug("jwsResult received");
            // Resumes the caller with the JWS string from the attestation response as a successful
            // value.
            continuation.resumeWith(jwsResult);
        }

        @Override
        public Object invoke(Object response) {
            onResponse((SafetyNetApi.AttestationResponse) response);
            return Unit.INSTANCE;
        }
    }

    /**
     * Resumes the continuation with the error of a failed SafetyNet request.
     */
    static final class SafetyNetFailureListener implements OnFailureListener {
        final CancellableContinuation<String> continuation;

        SafetyNetFailureListener(CancellableContinuation<? super String> continuation) {
            this.continuation = (CancellableContinuation<String>) continuation;
        }

        @Override
        public final void onFailure(Exception exception) {
            LOG.debug("Failed to get attestation response");
            Continuation target = continuation;
            Result.Companion companion = Result.Companion;
            target.resumeWith(ResultKt.createFailure(exception));
        }
    }

    /**
     * Adapts a function to the task success listener.
     */
    static final class SuccessListenerAdapter implements OnSuccessListener {
        /**
         * Receives the untyped task result and passes it unchanged to a Function1 callback, which
         * performs the type-specific handling.
         */
        private final Function1 function;

        SuccessListenerAdapter(Function1 function) {
            this.function = function;
        }

        @Override
        public final void onSuccess(Object result) {
            function.invoke(result);
        }
    }
}
