/*
 * Numeric codes for attestation failures; AttestationResult turns a code into its message string.
 */
package app.attestation;

public enum AttestationError {
  ATTESTATION_ERROR_API_KEY_MISSING(1),
  ATTESTATION_ERROR_GOOGLE_PLAY_EXCEPTION(2),
  ATTESTATION_ERROR_NO_KEY_IN_SERVER_DATABASE(3);
  public final int code;

  AttestationError(int code) {
    this.code = code;
  }
}
