package app.enrollment;

import app.attestation.AttestationResult;

import qh.e0_2;

import wh.f_2;

/**
 * fetchState and enroll deliver an AttestationResult through the given f_2. getState returns one
 * directly.
 */
public interface EnrollmentController {

    void connect();

    void disconnect();

    boolean isConnected();

    void setAutoRetry(boolean value);

    boolean isReady();

    AttestationResult getState();

    Object fetchState(f_2<? super AttestationResult>  result);

    /**
     * The pin is an int, so leading zeros cannot be kept.
     */
    Object requestPin(int pin, f_2<? super e0_2>  result);

    Object loadConfig(f_2<? super e0_2>  result);

    Object enroll(String token, String overrideDeviceName, f_2<? super AttestationResult>  result);
}
