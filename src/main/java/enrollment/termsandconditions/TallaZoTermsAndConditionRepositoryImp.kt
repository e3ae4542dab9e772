/*
 * Implements TermsAndConditionsRepository by delegation. store passes the request URL as a string
 * and its heading to CredentialVerifier.verifyCredentials and returns that Boolean. load fetches
 * page data for the request URL through NetworkManager and wraps it in TermsAndConditionsResult.
 */
package enrollment.termsandconditions

import certificates.CredentialVerifier
import com.google.inject.Inject
import enrollment6.NetworkManager
import termsandconditions.TermsAndConditionsRequest
import termsandconditions.TermsAndConditionsResult

class TallaZoTermsAndConditionRepositoryImp @Inject constructor(
    private val storageManger: CredentialVerifier,
    private val networkManger: NetworkManager,
) : TermsAndConditionsRepository {

    override suspend fun store(request: TermsAndConditionsRequest): Boolean =
        storageManger.verifyCredentials(request.url.toString(), request.heading)

    override suspend fun load(request: TermsAndConditionsRequest): TermsAndConditionsResult =
        TermsAndConditionsResult(networkManger.requestPageData(request.url.toURL()))

}
