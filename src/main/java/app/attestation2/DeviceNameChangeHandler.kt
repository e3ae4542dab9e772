package app.attestation2

import app.auth2.DeviceRenamedException
import app.auth2.EnrollmentException
import com.google.inject.Inject
import enrollment.auth.AuthenticationService
import enrollment.model.EnrollmentModel.Builder
import update.pipeline.UpdateProcessor

/**
 * Handles the scenario where the device name has been renamed.
 *
 * Passes the new device name to the device info repository.
 */
class DeviceNameChangeHandler @Inject constructor(
    private val deviceInfoRepository: AuthenticationService,
) : UpdateProcessor {
    /**
     * Accepts only DeviceRenamedException; other types throw IllegalArgumentException. The new
     * name is passed to checkEnrollmentPin, and the builder is returned unchanged.
     */
    override suspend fun execute(request: EnrollmentException, builder: Builder): Builder {
        require(request is DeviceRenamedException) {
            "Wrong type: ${request::class.java.canonicalName}, when expected: ${DeviceRenamedException::class.java.canonicalName}"
        }
        val newDeviceName = request.newDeviceName
        deviceInfoRepository.checkEnrollmentPin(newDeviceName)
        return builder
    }
}
