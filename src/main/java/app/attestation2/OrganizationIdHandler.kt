/*
 * Reads the current enrollment builder into a ServerConfig and passes it to startAuthentication,
 * then returns the same builder for later steps. The request argument is never checked, so any
 * EnrollmentException subtype is accepted.
 */
package app.attestation2

import app.auth2.EnrollmentException
import app.config.ServerConfig
import com.google.inject.Inject
import enrollment.auth.AuthenticationService
import enrollment.model.EnrollmentModel.Builder
import update.pipeline.UpdateProcessor

/**
 * Builds a [ServerConfig] from the enrollment model and passes it to the device info repository.
 */
class OrganizationIdHandler @Inject constructor(private val deviceInfoRepository: AuthenticationService) :
    UpdateProcessor {

    companion object {

        private fun toModel(builder: Builder): ServerConfig {
            val model = builder.build()
            // The ServerConfig arguments are positional, in the order url, add-device rule id,
            // enrollment pin, add-device rule tag, auth token.
            return ServerConfig(
                model.url,
                model.addDeviceRuleId,
                model.enrollmentPin,
                model.addDeviceRuleTag,
                model.authToken,
            )
        }
    }

    override suspend fun execute(request: EnrollmentException, builder: Builder): Builder {
        // The config comes only from the builder's fields, not from the request.
        val enrollingOrganizationId = toModel(builder)
        deviceInfoRepository.startAuthentication(enrollingOrganizationId)
        return builder
    }
}
