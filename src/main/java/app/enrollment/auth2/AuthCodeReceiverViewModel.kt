/*
 * Bridges an auth-code screen to the enrollment flow: fetchAuthToken turns a redirect URI into a
 * token, and continueEnrollmentWithAuthToken passes that token on.
 */
package app.enrollment.auth2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.enrollment.auth.TallaZoAuthProcessor
import app.enrollment3.TallaZoFlowProcessor
import java.net.URI
import kotlinx.coroutines.launch

/**
 * ViewModel for authorization code receiver
 */
class AuthCodeReceiverViewModel(
    private val authPresenter: TallaZoAuthProcessor,
    private val flowProcessor: TallaZoFlowProcessor
) : ViewModel() {
    fun continueEnrollmentWithAuthToken(token: String) {
        // Runs in viewModelScope, so the caller returns at once and the work is cancelled when
        // this ViewModel is cleared.
        viewModelScope.launch {
            flowProcessor.continueEnrollmentWithAuthToken(token)
        }
    }
    
    suspend fun fetchAuthToken(uri: URI): String? {
        return authPresenter.processCodeAndReceiveTokenAsync(uri)
    }
}
