/*
 * Shows progress while an account is created from a token passed in the fragment arguments, then
 * hands off to the activity-scoped terms view model to continue enrollment. onViewCreated starts
 * collecting the status flow and then asks the view model to create the account. Status 2 starts
 * the continuation. Unknown values, flow errors and failed continuations all fall back to the idle
 * state.
 */
package enrollment.restful.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.provisioning.navigation.EnrollmentViewModelFactory
import app.provisioning.navigation.LayoutIds
import app.provisioning.navigation.TallaZoViewModel
import app.provisioning.navigation.RetainedInstanceFragment
import app.provisioning.navigation.StringIds
import app.provisioning.navigation.ViewIds
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import org.slf4j.LoggerFactory
import java.util.concurrent.CancellationException

/**
 * Fragment that creates an account and then continues the enrollment
 */
class AccountCreationFragment : RetainedInstanceFragment() {

    private lateinit var descriptionTextView: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * Scoped to this fragment and built through the injected factory.
     */
    private val enrollmentViewModel: AccountCreationViewModel by viewModels {
        createEnrollmentViewModelFactory()
    }

    /**
     * Scoped to the activity, so it is shared with other fragments of the same activity.
     */
    private val termsViewModel: TallaZoViewModel by activityViewModels {
        createTermsViewModelFactory()
    }

    /**
     * Kept so that a new subscription or continuation cancels the previous one instead of running
     * beside it.
     */
    private var statusJob: Job? = null
    private var continueJob: Job? = null

    private fun createEnrollmentViewModelFactory(): ViewModelProvider.Factory =
            InjectorAccess.getInjector().getInstance(AccountCreationViewModelFactory::class.java)

    private fun createTermsViewModelFactory(): ViewModelProvider.Factory =
            InjectorAccess.getInjector().getInstance(EnrollmentViewModelFactory::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LOG.error("[BTE] Creating fragment")
        // The view model skips this call while an earlier creation request is still running.
        enrollmentViewModel.bindLifecycle(requireActivity(), lifecycle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(LayoutIds.LAYOUT_ID_02, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        descriptionTextView = view.findViewById(ViewIds.VIEW_ID_01)
        descriptionTextView.setText(StringIds.STRING_ID_16)
        progressBar = view.findViewById(ViewIds.VIEW_ID_02)

        // Without a token no creation starts, and the screen goes straight to the idle state.
        val token = arguments?.getString(ARG_TOKEN_KEY)
        if (token != null) {
            subscribeToStatusChanges()
            enrollmentViewModel.createAccount(requireActivity(), token)
        } else {
            showIdleState()
        }

    }

    private fun subscribeToStatusChanges() {
        // Cancelling first leaves a single collector if onViewCreated runs again for the same
        // fragment.
        statusJob?.cancel()
        // Collection is tied to the fragment's lifecycle scope, so it stops when the fragment is
        // destroyed.
        statusJob = lifecycleScope.launch {
            enrollmentViewModel.statusFlow.onEach { status ->
                LOG.error("[BTE] Status received {}", status)
                // For example, 0 keeps the initial description, 1 switches the text, 2 continues
                // enrollment, and any other value such as 3 or -1 hides the progress bar and shows
                // the idle text.
                when(status) {
                    0 -> descriptionTextView.setText(StringIds.STRING_ID_16)
                    1 -> descriptionTextView.setText(StringIds.STRING_ID_05)
                    2 -> continueEnrollment()
                    else -> showIdleState()
                }
            }.catch {
                showIdleState()
            }.collect()
        }
    }

    private fun showIdleState() {
        progressBar.visibility = View.GONE
        descriptionTextView.setText(StringIds.STRING_ID_03)
    }

    private fun continueEnrollment() {
        LOG.error("[BTE] Continuing enrollment")
        // Cancelling here means repeated status 2 emissions never run two retries at once.
        continueJob?.cancel()
        continueJob = lifecycleScope.launch {
            try {
                // Skips the retry if the job was cancelled before its body ran.
                if (isActive)
                    termsViewModel.retryEnrollmentWithCurrentState()

            } catch (e: CancellationException) {
                LOG.debug("Coroutine was cancelled", e)
                throw e
            } catch (e: Throwable) {
                // Other failures are logged, and the screen shows the idle state.
                LOG.error("Failed to update Terms and Conditions", e)
                showIdleState()
            }
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(AccountCreationFragment::class.java)
        private const val ARG_TOKEN_KEY = "ARG_TOKEN"

        /**
         * The token goes into the arguments because fragment arguments are restored when the
         * fragment is recreated, so onViewCreated can read it again.
         */
        fun newInstance(token: String): AccountCreationFragment {
            val fragment = AccountCreationFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_TOKEN_KEY, token)
            }
            return fragment
        }
    }
}
