package net.quaritor.mobicontrol.enrollment.restful.ui.components.authentication.webbased

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import common.exceptions.AuthenticationException
import enrollment8.EnrollmentScopeController
import app.enrollment.auth2.AuthCodeReceiverViewModel
import app.enrollment.auth2.ViewModelFactory
import app.provisioning.navigation.ContextInjectors
import app.provisioning.navigation.FlowNavigator
import app.provisioning.navigation.NavigatorFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.enrollment.restful.ui.TallaZoFlowActivity
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.URI

/**
 * An activity that receives the web-based authentication redirect, exchanges the
 * authentication code for a token and returns it as the activity result.
 */
class TallaZoAuthenticationCodeReceiverActivity : AppCompatActivity() {

    private lateinit var viewModel: AuthCodeReceiverViewModel
    private lateinit var navigator: FlowNavigator
    private var handledIntent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigator = ContextInjectors.getInjector(application).getInstance(NavigatorFactory::class.java).create(this)
        viewModel = ContextInjectors.getInjector(application).getInstance(ViewModelFactory::class.java).let { factory ->
            ViewModelProvider(this, factory).get(AuthCodeReceiverViewModel::class.java)
        }
    }

    /**
     * Called when the activity is re-launched in its existing instance.
     * [setIntent] keeps [getIntent] consistent with the latest intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps the intent that onStart reads the same as the latest redirect.
        setIntent(intent)
        handledIntent = intent
        lifecycleScope.launch {
            try {
                // A null token goes to the generic error path, which cancels the flow.
                handleCodeIntent(intent)?.let { token ->
                    processToken(token)
                } ?: processError(IllegalArgumentException("Access token is null"))
            } catch (e: CancellationException) {
                LOGGER.debug("Coroutine was cancelled", e)
                // Rethrown so the catch-all below does not turn cancellation into a failed or
                // cancelled result.
                throw e
            } catch (e: Throwable) {
                processError(e)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, but skips an intent that was already handled, such as one
        // delivered through onNewIntent.
        if (intent === handledIntent) return
        handledIntent = intent
        lifecycleScope.launch {
            try {
                handleCodeIntent(intent)?.let { token ->
                    processToken(token)
                } ?: processError(IllegalArgumentException("Access token is null"))
            } catch (e: CancellationException) {
                LOGGER.debug("Coroutine was cancelled", e)
                throw e
            } catch (e: Throwable) {
                processError(e)
            }
        }
    }

    /**
     * Takes the redirect URL from the intent and uses the code it carries to receive the token.
     */
    private suspend fun handleCodeIntent(intent: Intent?): String? {
        requireNotNull(intent) { "Intent is null." }
        val action: String? = intent.action
        val data: Uri? = intent.data
        // Only a VIEW intent that carries a data URI is accepted. Anything else throws, and the
        // flow is cancelled.
        if (Intent.ACTION_VIEW != action || data == null) {
            throw IllegalArgumentException("Intent is not processed.")
        }
        return useCodeToReceiveTokenAndFinishActivity(data)
    }

    private fun processError(errorReason: Throwable) {
        LOGGER.debug("Processing error: ", errorReason)
        // An authentication failure sends the user back to the enrollment screen instead of
        // returning a cancelled result.
        if (errorReason is AuthenticationException) {
            backToTheEnrollmentScreen(this)
        } else {
            TallaZoFlowActivity.startInEnrollmentScopeWithFailedEnrollment(this)
            cancelFlow(this)
        }
    }

    private fun processToken(token: String) {
        // The token is only delivered while the enrollment scope is active. Otherwise it is
        // dropped and the user goes back.
        when (ContextInjectors.getInjector(this).getInstance(EnrollmentScopeController::class.java).isInScope()) {
            true -> {
                // The flow activity is notified before this activity sets its result and finishes.
                TallaZoFlowActivity.continueEnrollmentInEnrollmentScopeWithAuth(this, token)
                finishWithToken(this, token)
            }
            false -> backToTheEnrollmentScreen(this@TallaZoAuthenticationCodeReceiverActivity)
        }
    }

    private fun backToTheEnrollmentScreen(activity: Activity) {
        // The scope is exited before navigating back, so the enrollment screen starts outside it.
        ContextInjectors.getInjector(activity)
            .getInstance(EnrollmentScopeController::class.java)
            .exit()
        navigator.navigateBack()
        // Finishes this activity and those below it in the task that share its affinity.
        activity.finishAffinity()
    }

    private suspend fun useCodeToReceiveTokenAndFinishActivity(
        deepLink: Uri
    ): String? {
        // A malformed deep link makes the URI constructor throw. The catch-all above routes that
        // error to processError.
        val url = URI(deepLink.toString())
        return withContext(Dispatchers.IO) {
            viewModel.fetchAuthToken(url)
        }
    }

    companion object {

        private val LOGGER: Logger = LoggerFactory.getLogger(TallaZoAuthenticationCodeReceiverActivity::class.java)
        /**
         * The caller reads the token from the result under this key.
         */
        private const val EXTRA_TOKEN = "EXTRA_TOKEN"

        /**
         * Finishes the activity with result code -1 and passed token.
         *
         * @param activity an [Activity] that was processing authentication code.
         * @param token a passed token.
         */
        private fun finishWithToken(activity: Activity, token: String) {
            val result = Intent()
            result.putExtra(EXTRA_TOKEN, token)
            activity.setResult(Activity.RESULT_OK, result)
            activity.finish()
        }

        /**
         * Finishes the activity with a cancelled result.
         *
         * @param activity an [Activity] that was processing authentication code.
         */
        private fun cancelFlow(activity: Activity) {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }
}
