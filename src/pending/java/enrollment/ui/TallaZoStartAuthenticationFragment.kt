/*
 * Starts the browser-based sign-in step of enrollment: onStart reads two URIs and two strings from
 * the arguments, a coroutine asks the fragment-scoped AuthViewModel to resolve a prepared URL, and
 * the main thread opens it through TallaZoAuthLauncher. If preparing or opening fails, a toast is
 * shown and finishEnrollment leaves the enrollment scope, navigates back and finishes the
 * activity. The inProgress flag, set just before the browser opens, makes onResume ask the
 * activity-scoped view model to retry enrollment when the user comes back. onActivityCreated must
 * run first, since the later callbacks use the fields it fills.
 */
package enrollment.ui

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.auth.config.SsoEndpoints
import app.provisioning.navigation.ContextInjectors
import app.provisioning.navigation.EnrollmentViewModelFactory
import app.provisioning.navigation.FlowNavigator
import app.provisioning.navigation.LayoutIds
import app.provisioning.navigation.NavigatorFactory
import app.provisioning.navigation.TallaZoViewModel
import app.provisioning.navigation.RetainedInstanceFragment
import app.provisioning.navigation.StringIds
import enrollment.EnrollmentCredentials
import enrollment8.EnrollmentScopeController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.InjectorAccess
import org.slf4j.LoggerFactory
import java.net.MalformedURLException
import java.net.URL

class TallaZoStartAuthenticationFragment : RetainedInstanceFragment() {

    /**
     * Activity-scoped view model, separate from the fragment-scoped viewModel below; it is only
     * read in onResume through getViewModel.
     */
    private val viewModelLazy: Lazy<TallaZoViewModel> = activityViewModels { createViewModelFactory() }

    private lateinit var navigator: FlowNavigator
    private lateinit var viewModel: AuthViewModel
    private lateinit var tallaZoSecurePreferences: EnrollmentCredentials

    /**
     * job is the running URL-preparation coroutine; stopped, once true, makes later onStart calls
     * launch nothing.
     */
    private var job: Job? = null
    private var stopped = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.layoutId03, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Dependencies come from the context's injector, so a detached fragment fails here rather
        // than later with an uninitialized lateinit field.
        val context = getContext() ?: throw IllegalArgumentException("Context can not be null")
        navigator = ContextInjectors.getInjector3(context).getInstance(NavigatorFactory::class.java).get(activity)
        viewModel = ViewModelProvider(this, ContextInjectors.getInjector3(context).getInstance(AuthViewModelFactory::class.java)).get(AuthViewModel::class.java)
        tallaZoSecurePreferences = ContextInjectors.getInjector3(context).getInstance(EnrollmentCredentials::class.java)
    }

    override fun onResume() {
        super.onResume()
        //if authentication flow in progress
        if (viewModel.inProgress) {
            viewModel.inProgress = false
            getViewModel().retryEnrollmentWithCurrentState()
        }
    }

    @SuppressLint("KotlinNonNullAssertionOperator")
    override fun onStart() {
        super.onStart()
        val arguments = arguments
        // hasRequiredArguments rejects null URIs and null or empty strings, so the non-null
        // assertions below cannot throw.
        if (arguments == null || !hasRequiredArguments(arguments)) {
            throw IllegalArgumentException("Authentication parameters are  mandatory.")
        }
        try {
            // we are sure that those parameters are here after previous checks
            val authenticationUri = arguments.getParcelable<Uri>(KEY_AUTHENTICATION_URI)!!
            val clientId = arguments.getString(KEY_CLIENT_ID)!!
            val scopeId = arguments.getString(KEY_SCOPE_ID)!!
            val tokenUri = arguments.getParcelable<Uri>(KEY_TOKEN_URI)!!
            subscribeOnURLPreparationOnStart(authenticationUri, clientId, scopeId, tokenUri)
        } catch (e: MalformedURLException) {
            logger.error("Authentication parameters URL is malformed", e)
            throw IllegalArgumentException(e)
        }
    }

    private fun subscribeOnURLPreparationOnStart(authenticationUri: Uri, clientId: String, scopeId: String, tokenUri: Uri) {
        val authenticationUrl = URL(authenticationUri.toString())
        val tokenUrl = URL(tokenUri.toString())
        // Cancels a preparation left from an earlier start so two coroutines never open the
        // browser twice.
        job?.cancel()
        if (!stopped) {
            job = lifecycleScope.launch {
                subscribeOnURLPreparation(authenticationUrl, clientId, scopeId, tokenUrl)
            }
        }
    }

    /**
     * Returns whether the browser opened; the launching coroutine ignores the result.
     */
    private suspend fun subscribeOnURLPreparation(
        authenticationUrl: URL,
        clientId: String, scopeId: String,
        tokenUrl: URL
    ): Boolean {
        return try {
            val preparedUrl = viewModel.resolveUrl(SsoEndpoints(authenticationUrl, clientId, scopeId, tokenUrl))
            // Toasts and activity navigation must run on the main thread.
            withContext(Dispatchers.Main) {
                val isBrowserOpened = startAuthentication(Uri.parse(preparedUrl.toString()))
                logger.debug("Authentication browser is opened: {}", isBrowserOpened)
                if (!isBrowserOpened) {
                    Toast.makeText(context, StringIds.stringId17, Toast.LENGTH_LONG).show()
                    finishEnrollment()
                }
                isBrowserOpened
            }
        } catch (cancellationException: kotlinx.coroutines.CancellationException) {
            logger.debug("Coroutine was cancelled", cancellationException)
            throw cancellationException
        } catch (t: Throwable) {
            logger.error("Failed to prepare authentication URL", t)
            Toast.makeText(getContext(), StringIds.stringId18, Toast.LENGTH_LONG).show()
            finishEnrollment()
            false
        }
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory = InjectorAccess.getInjector2().getInstance(EnrollmentViewModelFactory::class.java)

    /**
     * A false result makes the caller show its own toast and finish enrollment; with a null
     * activity the user sees two toasts.
     */
    private fun startAuthentication(authUri: Uri?): Boolean {
        val activity = getActivity()
        if (authUri == null || activity == null) {
            logger.debug("Can not proceed. Activity is null")
            Toast.makeText(getContext(), StringIds.stringId18, Toast.LENGTH_LONG).show()
            return false
        }
        if (getContext() == null) {
            logger.debug("Can not proceed. Context is null")
            return false
        }
        // Set before opening so onResume can detect the return from the browser; it stays set even
        // if openAuthUrl returns false, but enrollment is then finished anyway.
        viewModel.inProgress = true
        val tallaZoAuthLauncher = TallaZoAuthLauncher(activity, tallaZoSecurePreferences, ChromeTabIntentFactory())
        return tallaZoAuthLauncher.openAuthUrl(authUri)
    }

    override fun onStop() {
        // A stop during preparation cancels it and leaves stopped false, so the next onStart
        // starts over. A stop after the job finished, usually because the browser opened, sets
        // stopped, so returning does not reopen the browser and onResume handles the retry
        // instead.
        if (job?.isActive == true) {
            job?.cancel()
        } else {
            stopped = true
        }
        super.onStop()
    }

    private fun finishEnrollment() {
        // Order matters: the enrollment scope is exited before navigating back, then the activity
        // is closed.
        val activity = getActivity() ?: throw IllegalStateException("Activity must be attached for this action")
        ContextInjectors.getInjector3(activity).getInstance(EnrollmentScopeController::class.java).exit()
        navigator.navigateBack()
        activity.finish()
    }

    private fun getViewModel() = viewModelLazy.value

    companion object {
        private const val KEY_AUTHENTICATION_URI = "ARG_AUTHENTICATION_URI"
        private const val KEY_CLIENT_ID = "ARG_CLIENT_ID"
        private const val KEY_SCOPE_ID = "ARG_SCOPE_ID"
        private const val KEY_TOKEN_URI = "ARG_TOKEN_URI"

        private val logger = LoggerFactory.getLogger(TallaZoStartAuthenticationFragment::class.java)

        /**
         * The Parcelable type is only used to test presence; the Uri type is read in onStart.
         */
        private fun hasRequiredArguments(bundle: Bundle): Boolean {
            return (bundle.getParcelable<Parcelable>(KEY_AUTHENTICATION_URI) != null
                    && !TextUtils.isEmpty(bundle.getString(KEY_CLIENT_ID))
                    && !TextUtils.isEmpty(bundle.getString(KEY_SCOPE_ID))
                    && bundle.getParcelable<Parcelable>(KEY_TOKEN_URI) != null)
        }

        @JvmStatic
        fun createInstance(authenticationUrl: Uri, clientId: String, scope: String, tokenUrl: Uri): TallaZoStartAuthenticationFragment {
            val fragment = TallaZoStartAuthenticationFragment()
            val arguments = Bundle()
            arguments.putParcelable(KEY_AUTHENTICATION_URI, authenticationUrl)
            arguments.putString(KEY_CLIENT_ID, clientId)
            arguments.putString(KEY_SCOPE_ID, scope)
            arguments.putParcelable(KEY_TOKEN_URI, tokenUrl)
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
