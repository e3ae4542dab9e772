package enrollment3

import enrollment.model.EnrollmentModel

/**
 * The restful (TallaZo) enrolment's repository, as TallaZoFlowProcessor calls it: each call
 * answers whether it succeeded.
 */
interface TallaZoRepository {
    suspend fun enroll(model: EnrollmentModel): Boolean

    suspend fun enrollWithConnectionConfiguration(response: String): Boolean

    suspend fun cleanEnrollmentData(): Boolean

    suspend fun hasEnrollmentInProgress(): Boolean

    suspend fun resumeEnrollment(): Boolean
}
