package enrollment3

import enrollment.model.EnrollmentModel

/**
 * The restful (TallaZo) enrolment's repository, as TallaZoFlowProcessor calls it: each call
 * answers whether it succeeded.
 */
interface TallaZoRepository {
    suspend fun enroll(model: EnrollmentModel): Boolean

    suspend fun enrollWithConnectionConfiguration(response: String): Boolean

    /** Drops the stored enrolment (and the account it added), disconnecting from the server. */
    suspend fun disconnectAndCleanEnrollmentData(): Boolean

    /** An enrolment's servers, certificates and configuration are stored. */
    suspend fun isDeviceConfigured(): Boolean

    /** Connects to the stored deployment servers of an enrolment already stored. */
    suspend fun connectToDsOnPostEnroll(): Boolean
}
