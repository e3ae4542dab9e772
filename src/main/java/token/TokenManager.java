/*
 * Issues numeric tokens and records each one. generateToken asks the companion for a random
 * number, stores the resulting text as the affiliation id, then returns it. stopFlow resets the
 * enrollment status through the flow processor, and syncRepository clears the store as a
 * suspending call.
 */
package token;

import com.google.inject.Inject;

import app.enrollment3.TallaZoFlowProcessor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.security.SecureRandom;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import affiliation.store.AffiliationStore;

/**
 * Generates random tokens for enrollment and clears the affiliation store.
 */
public final class TokenManager {
    /**
     * This is an exclusive upper bound, so tokens run from 0 to 999999 and are not zero-padded; a
     * draw of 42 yields the two-character token 42.
     */
    private static final int TOKEN_BOUND = 1000000;
    public static final Companion Companion = new Companion(null);
    private final TallaZoFlowProcessor flowProcessor;
    private final AffiliationStore repository;
    @Inject
    public TokenManager(TallaZoFlowProcessor flowProcessor, AffiliationStore repository) {
        // A null argument fails here, at construction, with an exception that names the parameter.
        Intrinsics.checkNotNullParameter(flowProcessor, "flowProcessor");
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.flowProcessor = flowProcessor;
        this.repository = repository;
    }
    public final String generateToken() {
        String token= Companion.access$createRandomToken(Companion);
        // The token is stored before it is returned, so if the store call throws, no token reaches
        // the caller.
        repository.storeAffiliationId(token);
        return token;
    }
    public final void stopFlow() {
        flowProcessor.resetEnrollmentStatus();
    }
    public final Object syncRepository(Continuation<? super Unit> continuation) {
        Object clearStorage = repository.clearStorage(continuation);
        // Returns the suspension marker when clearing suspends, so the caller resumes later.
        // Otherwise clearing has already finished and Unit is returned.
        return clearStorage == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? clearStorage : Unit.INSTANCE;
    }
    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public static final /* synthetic */ String access$createRandomToken(Companion $this) {
            return $this.createRandomToken();
        }

        private  String createRandomToken() {
            SecureRandom secureRandom = new SecureRandom();
            int value = secureRandom.nextInt(TokenManager.TOKEN_BOUND);
            String string = String.valueOf(value);
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            return string;
        }

        private Companion() {}
    }
}
