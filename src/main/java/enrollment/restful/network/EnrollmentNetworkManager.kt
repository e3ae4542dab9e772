package enrollment.restful.network

import app.provisioning.model.EnrollmentConfig
import app.provisioning.model.ProvisioningConfig
import java.net.URL

/**
 * Sends the restful enrolment request (the device's enrolment configuration, with the bearer
 * token when there is one) to the server's enrolment URL and gives its provisioning answer.
 */
interface EnrollmentNetworkManager {
    suspend fun requestEnrollmentAsync(enrollmentUrl: URL, authToken: String?, request: EnrollmentConfig): ProvisioningConfig?
}
