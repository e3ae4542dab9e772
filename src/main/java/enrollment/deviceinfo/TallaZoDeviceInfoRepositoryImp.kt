/*
 * Implements AuthenticationService by passing strings to DeviceIdentityProvider and by looking up
 * an organization identity for a server configuration. startAuthentication stores the returned
 * identifier, then applies it, and turns lookup and enrollment errors into either a quiet
 * 'unavailable' mark or a mapped exception.
 */
package enrollment.deviceinfo

import com.google.inject.Inject
import enrollment.auth.AuthenticationService
import app.config.ServerConfig
import app.enrollment.specificid.EnrollmentSpecificIdHandler
import enrollment.deviceinfo2.DeviceIdentityProvider
import enrollment7.EnrollmentErrorHandler
import enrollment.organizationid.IdentityException
import enrollment.organizationid.IdentityLookup
import java.util.concurrent.CancellationException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import failures.EnrollmentFailure

internal class TallaZoDeviceInfoRepositoryImp @Inject constructor(
    private val localManager: DeviceIdentityProvider,
    private val networkManager: IdentityLookup,
    private val enrollmentSpecificIdManager: EnrollmentSpecificIdHandler,
    private val enrollmentExceptionMapper: EnrollmentErrorHandler,
) : AuthenticationService {
    override suspend fun acceptTerms(term: String) {
        // The term string is stored unchanged as the device ID, with no check.
        localManager.setDeviceId(term)
    }

    override suspend fun checkEnrollmentPin(pin: String) {
        // The pin is stored as the device name; nothing is compared or validated.
        localManager.setDeviceName(pin)
    }

    override suspend fun startAuthentication(serverConfig: ServerConfig) {
        try {
            val organizationIDResponse = networkManager.lookupIdentity(serverConfig)
            if (organizationIDResponse != null) {
                enrollmentSpecificIdManager.setOrganizationId(organizationIDResponse.identifier)
                // setOrganizationId must come before applyFromDevice, which runs after the
                // identifier is stored.
                enrollmentSpecificIdManager.applyFromDevice()
            } else {
                // A null response is only logged; nothing is marked and the caller sees normal
                // completion.
                LOG.error("OrganizationIDResponse is null")
            }
        } catch (e: IdentityException) {
            // An identity failure is absorbed: the ID is marked unavailable and the method returns
            // normally.
            enrollmentSpecificIdManager.markUnavailable()
        } catch (e: EnrollmentFailure) {
            // The mapped exception is thrown in place of the original one, and handle must return
            // non-null here.
            throw enrollmentExceptionMapper.handle(e)!!
        } catch (e: CancellationException) {
            LOG.debug("Coroutine was cancelled", e)
            // Rethrown so that coroutine cancellation still propagates to the caller.
            throw e
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(TallaZoDeviceInfoRepositoryImp::class.java)
    }
}
