/*
 * Declares three authentication steps in the Kotlin suspend style: each method takes a
 * Continuation and returns Object, so Kotlin callers can suspend until the step finishes.
 */
package enrollment.auth;

import app.config.ServerConfig;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface AuthenticationService {

    Object startAuthentication(ServerConfig documentName, Continuation<? super Unit> continuation);

    Object acceptTerms(String termsAndConditionsAccepted, Continuation<? super Unit> continuation );

    Object checkEnrollmentPin(String pin, Continuation<? super Unit> continuation);
}
