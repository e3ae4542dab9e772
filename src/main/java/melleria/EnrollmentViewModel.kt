package melleria

import android.net.http.SslError
import android.webkit.SslErrorHandler
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.provider.CatalogSource
import app.ssl.SslErrorMapper
import certcheck.CancelResult
import certcheck.CertificateErrors
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ssl.errors.SslErrorHandler2

/**
 * Written from its callers (MelleRiaClient, EnrollmentViewModelFactory): the terms web view's TLS
 * errors go to the agent's SSL error handler, which proceeds only with an ignorable error on a
 * certificate it verifies; every other error cancels the load.
 */
class EnrollmentViewModel(
    private val repository: SslErrorHandler2,
    private val settings: CatalogSource,
) : ViewModel() {

    fun handleSslError(handler: SslErrorHandler, error: SslError) {
        viewModelScope.launch(settings.main()) {
            val certificate = error.certificate.x509Certificate?.encoded ?: ByteArray(0)
            val errors = SslErrorMapper().mapSslError(error, CertificateErrors(certificate, error.url))
            val result = withContext(settings.io()) { repository.handleSslError(errors) }
            if (result == CancelResult.SUCCESS) handler.proceed() else handler.cancel()
        }
    }
}
