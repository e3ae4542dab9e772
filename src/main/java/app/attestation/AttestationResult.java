/*
 * Immutable pair of an AttestationStatus and a message string, compared by value. The no-argument
 * form yields NO_RESULT with an empty message. The int and AttestationError forms store the code
 * in decimal, so a result built from a code equals one built from the same status and that code's
 * string.
 */
package app.attestation;

import com.google.common.base.Objects;

public class AttestationResult {
  private final AttestationStatus status;
  private final String message;

  public AttestationResult() {
    this.status = AttestationStatus.NO_RESULT;
    this.message = "";
  }

  public String getMessage() {
    return message;
  }

  public AttestationStatus getStatus() {
    return status;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    AttestationResult that = (AttestationResult) o;
    return Objects.equal(status, that.status) &&
      Objects.equal(message, that.message);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(status, message);
  }

  public AttestationResult(final AttestationStatus status, final String message) {
    this.status = status;
    this.message = message;
  }

  public AttestationResult(final AttestationStatus status, final int resultCode) {
    this.status = status;
    this.message = String.valueOf(resultCode);
  }

  public AttestationResult(AttestationStatus status, AttestationError error) {
    this.status = status;
    // For example, ATTESTATION_ERROR_NO_KEY_IN_SERVER_DATABASE becomes the message "3"; a null
    // error throws NullPointerException.
    this.message = String.valueOf(error.code);
  }
}
