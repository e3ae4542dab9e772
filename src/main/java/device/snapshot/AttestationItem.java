/*
 * Turns the enrollment controller's current attestation result into an optional Data/Type pair for
 * the JSON snapshot. The result is read again on each getValue call, and three cases yield
 * nothing: no result yet, an attestation statement with an empty message, and an internal error
 * whose message parses to the API-key-missing code. Every other status passes its raw message
 * through unchanged. The class is abstract, so getName must come from a subclass.
 */
package device.snapshot;

import app.attestation.AttestationError;
import app.attestation.AttestationResult;
import app.attestation.AttestationStatus;
import app.enrollment.EnrollmentController;
import com.google.gson.annotations.SerializedName;
import app.util2.StringUtils;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

public abstract class AttestationItem extends SnapshotItem implements NamedValueProvider<AttestationItem.AttestationData> {

    private final EnrollmentController attestation;

    public AttestationItem(final EnrollmentController attestation) {
        this.attestation = attestation;
    }

    @Override
    public Optional<AttestationData> getValue() {
        final AttestationResult result = attestation.getState();

        // No result means the item is absent, so the collector logs and skips it rather than
        // writing an empty value.
        if (result.getStatus() == AttestationStatus.NO_RESULT) {
            return Optional.absent();
        }

        if (result.getStatus() == AttestationStatus.ATTESTATION_STATEMENT) {
            // A statement with a null or empty payload carries nothing useful, so it is dropped
            // instead of being sent as an empty Data field.
            if (StringUtils.isNullOrEmpty(result.getMessage())) {
                return Optional.absent();
            }
        } else if (result.getStatus() == AttestationStatus.INTERNAL_ERROR) {
            try {
                // Internal errors carry their code as text; for example a message equal to the
                // API-key-missing code's digits yields absent, while any other number, or text
                // that is not a number, is still reported.
                int errorCode = Integer.parseInt(result.getMessage());
                if (errorCode == AttestationError.ATTESTATION_ERROR_API_KEY_MISSING.code) {
                    return Optional.absent();
                }
            } catch (NumberFormatException ignore) {
                // message is not a numeric error code
            }
        }

        // Type is the status's own type string, so a reported error is sent as its message plus
        // that type.
        return Optional.of(new AttestationData(result.getMessage(), result.getStatus().getType()));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    @SuppressWarnings("PMD.DataClass")
    public static final class AttestationData {

        @SerializedName("Data")
        private final String data;

        @SerializedName("Type")
        private final String type;

        AttestationData(final String data, final String type) {
            this.data = data;
            this.type = type;
        }

        public String getData() {
            return data;
        }

        public String getType() {
            return type;
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }

            if (other == null || AttestationData.class != other.getClass()) {
                return false;
            }

            final AttestationData that = (AttestationData) other;
            return Objects.equal(data, that.data)
                    && Objects.equal(type, that.type);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(data, type);
        }
    }
}
