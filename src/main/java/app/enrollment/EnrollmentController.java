/*
 * Contract for the enrollment connection: connect, disconnect and readiness queries, plus
 * suspend-style calls that take a Continuation. requestPin and loadConfig complete with Unit, so
 * they carry no value back.
 */
package app.enrollment;

import app.attestation.AttestationResult;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

/**
 * fetchState and enroll deliver an AttestationResult through the given Continuation. getState returns one
 * directly.
 */
public interface EnrollmentController {

    void connect();

    void disconnect();

    boolean isConnected();

    void setAutoRetry(boolean value);

    boolean isReady();

    AttestationResult getState();

    Object fetchState(Continuation<? super AttestationResult>  result);

    Object requestPin(int pin, Continuation<? super Unit>  result);

    Object loadConfig(Continuation<? super Unit>  result);

    Object enroll(String token, String overrideDeviceName, Continuation<? super AttestationResult>  result);
}
