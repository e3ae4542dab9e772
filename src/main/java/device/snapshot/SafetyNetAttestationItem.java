/*
 * Reports the attestation state from the EnrollmentController only while that controller is not
 * ready. In that case add writes a formatted "legacy key:message" string under
 * "SafetyNetAttestationResponse" and getValue defers to AttestationItem. Once the controller is
 * ready, add writes nothing and getValue is absent. Formatting goes through the single static
 * formatter instance.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.attestation.AttestationResult;
import app.attestation.AttestationStatus;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.enrollment.EnrollmentController;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

/**
 * SafetyNet attestation item for KeyValueStore and JSON data
 */
public final class SafetyNetAttestationItem extends AttestationItem {
    /**
     * The same controller is handed to the parent and kept here for the readiness checks.
     */
    private final EnrollmentController repository;

    @Inject
    public SafetyNetAttestationItem(EnrollmentController attestationRepository) {
        super(attestationRepository);
        Intrinsics.checkNotNullParameter(attestationRepository, "attestationRepository");
        repository = attestationRepository;
    }

    /**
     * Adds the formatted attestation state to the items
     * unless the attestation repository is ready.
     *
     * @param items KeyValueStore
     */
    @Override
    public void add(KeyValueStore items) {
        Intrinsics.checkNotNullParameter(items, "items");
        // When ready nothing is added, so getItems records "SafetyNetAttestationResponse" as
        // not_available.
        if (!repository.isReady()) {
            items.putString(getName(),
                    ResponseFormatter.format(formatter, repository.getState()));
        }
    }

    @Override
    public String getName() {
        return "SafetyNetAttestationResponse";
    }

    /**
     * Returns absent() if the attestation repository is ready
     * or the value from the parent otherwise
     * @return SafetyNet attestation item value
     */
    @Override
    public Optional<AttestationItem.AttestationData> getValue() {
        if (repository.isReady()) {
            Optional<AttestationItem.AttestationData> optional = Optional.absent();
            Intrinsics.checkNotNull(optional);
            return optional;
        } else {
            Optional<AttestationItem.AttestationData> value = super.getValue();
            Intrinsics.checkNotNull(value);
            return value;
        }
    }

    /**
     * Formats string from attestation response data:
     * "${legacyDatabaseKey}:${response}"
     * otherwise, with the internal error key:
     * "${legacyDatabaseKey}:EmptyResponse"
     */
    public static final class ResponseFormatter {
        private static final String EMPTY_RESPONSE_KEY = "EmptyResponse";

        public ResponseFormatter(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Static entry point that delegates to the given instance; add passes the shared
         * formatter.
         */
        public static final String format(ResponseFormatter responseFormatter,
                                          AttestationResult response) {
            return responseFormatter.formatAttestation(response);
        }

        private final String formatAttestation(AttestationResult response) {
            String _responseString;
            // A non-empty message is joined to its own status's legacy key with a colon. An empty
            // message falls back to INTERNAL_ERROR's key plus "EmptyResponse", discarding the
            // response's status.
            if (!StringUtils.isEmpty(response.getMessage())) {
                _responseString =
                        response.getStatus().getLegacyDatabaseKey() + ":" + response.getMessage();
            } else {
                _responseString =
                        AttestationStatus.INTERNAL_ERROR.getLegacyDatabaseKey() + ":" + "EmptyResponse";
            }
            return _responseString;
        }

        private ResponseFormatter() {
        }
    }

    private static final String SEPARATOR = ":";
    /**
     * Shared formatter used by add.
     */
    public static final ResponseFormatter formatter = new ResponseFormatter(null);
}
