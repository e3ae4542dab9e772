package app.attestation2

import app.auth2.DeviceIdChangedException
import app.auth2.EnrollmentException
import com.google.inject.Inject
import enrollment.auth.AuthenticationService
import enrollment.model.EnrollmentModel.Builder
import update.pipeline.UpdateProcessor

/**
 * Handles the scenario where the device ID has changed.
 *
 * Passes the new device ID to the device info repository.
 */
class DeviceIdChangeHandler @Inject constructor(
    private val deviceInfoRepository: AuthenticationService,
) : UpdateProcessor {
    /**
     * Accepts only DeviceIdChangedException, which carries newId; other types throw
     * IllegalArgumentException. The builder is returned unchanged.
     */
    override suspend fun execute(request: EnrollmentException, builder: Builder): Builder {
        require(request is DeviceIdChangedException) {
            "Wrong type: ${request::class.java.canonicalName}, when expected: ${DeviceIdChangedException::class.java.canonicalName}"
        }
        val newId = request.newId
        deviceInfoRepository.acceptTerms(newId)
        return builder
    }
}
