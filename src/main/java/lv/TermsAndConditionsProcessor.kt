package lv

import com.google.inject.Inject
import enrollment.termsandconditions.TermsAndConditionsRepository
import termsandconditions.TermsAndConditionsRequest

/**
 * Written from its callers (enrollment.terms' view models and their factory): fetches the terms
 * and conditions page of a request, and keeps the terms the user accepted, through the terms
 * repository.
 */
class TermsAndConditionsProcessor @Inject constructor(
    private val repository: TermsAndConditionsRepository,
) {
    suspend fun fetch(request: TermsAndConditionsRequest): String =
        repository.load(request).html.orEmpty()

    suspend fun accept(request: TermsAndConditionsRequest) {
        repository.store(request)
    }
}
