/*
 * Shows the Google Play Services status during enrollment and lets the user retry. onCreate gets a
 * fragment-scoped EnrollmentViewModel, an activity-scoped TallaZoViewModel and an
 * EnrollmentController from the activity's injector. onViewCreated binds the views, shows the
 * updating state and starts collecting the view model's resultFlow. Each emitted status selects
 * the success, updating, error or fatal display. The retry button and a SUCCESS status both call
 * retryEnrollmentWithCleanState on the shared parent view model, and the collecting job is
 * cancelled when the view is destroyed.
 */
package app.enrollment.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.enrollment.EnrollmentController
import app.enrollment2.GooglePlayUserStatus
import app.provisioning.navigation.ContextInjectors
import app.provisioning.navigation.LayoutIds
import app.provisioning.navigation.TallaZoViewModel
import app.provisioning.navigation.EnrollmentViewModelFactory as TallaZoViewModelFactory
import app.provisioning.navigation.RetainedInstanceFragment
import app.provisioning.navigation.StringIds
import app.provisioning.navigation.ViewIds
import com.google.inject.Injector
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Fragment for the Google Play Services enrollment step.
 *
 * The "Retry" button calls [TallaZoViewModel.retryEnrollmentWithCleanState].
 */
internal class GooglePlayServicesStatusFragment : RetainedInstanceFragment() {

  companion object {
    private val LOG = LoggerFactory.getLogger(GooglePlayServicesStatusFragment::class.java)

    @JvmStatic
    fun newInstance() = GooglePlayServicesStatusFragment().apply {
      arguments = Bundle()
    }
  }

  private lateinit var parentViewModel: TallaZoViewModel

  private lateinit var viewModel: EnrollmentViewModel

  private lateinit var attestationRepository: EnrollmentController

  private var statusText: TextView? = null
  private var retryButton: Button? = null
  private var progressBar: ProgressBar? = null

  private var job: Job? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val fragmentActivity = requireNotNull(activity) { "Activity can not be null" }
    val injector: Injector = ContextInjectors.getInjector(fragmentActivity)

    viewModel = ViewModelProvider(
      this,
      injector.getInstance(EnrollmentViewModelFactory::class.java),
    ).get(EnrollmentViewModel::class.java)

    // This view model is scoped to the activity, not the fragment, so the instance is shared with
    // anything else that uses the activity's TallaZoViewModel. The EnrollmentViewModel above lives
    // only as long as this fragment.
    parentViewModel = ViewModelProvider(
      fragmentActivity,
      injector.getInstance(TallaZoViewModelFactory::class.java),
    ).get(TallaZoViewModel::class.java)

    attestationRepository = injector.getInstance(EnrollmentController::class.java)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    return inflater.inflate(LayoutIds.googlePlayServicesStatusFragment, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Stops collection together with the view, because the status handlers write to views that
    // were bound in onViewCreated.
    job?.cancel()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    progressBar = view.findViewById<ProgressBar>(ViewIds.statusProgressBar)
    statusText = view.findViewById<TextView>(ViewIds.statusText)
    retryButton = view.findViewById<Button>(ViewIds.retryButton)?.also {
      it.setOnClickListener(::onRetryClicked)
    }

    // Starts in the updating state, with retry hidden and progress shown, until the first status
    // arrives.
    onUpdating()

    subscribeOnStatusChanges()
  }

  private fun onError() {
    retryButton?.visibility = View.VISIBLE
    progressBar?.visibility = View.GONE
    statusText?.setText(
      when {
        // Only the message text depends on whether the controller reports ready. The visibility
        // changes are the same in both cases.
        attestationRepository.isReady() -> StringIds.playServicesErrorWithAttestation
        else -> StringIds.playServicesError
      },
    )
  }

  private fun onFatal() {
    retryButton?.visibility = View.VISIBLE
    progressBar?.visibility = View.GONE
    statusText?.setText(
      when {
        attestationRepository.isReady() -> StringIds.playServicesFatalWithAttestation
        else -> StringIds.playServicesFatal
      },
    )
  }

  private fun onSuccess() {
    // Only the text changes here, and the button and progress bar keep whatever visibility they
    // had.
    statusText?.setText(StringIds.playServicesSuccess)
  }

  private fun onUpdating() {
    retryButton?.visibility = View.GONE
    progressBar?.visibility = View.VISIBLE
    statusText?.setText(
      when {
        attestationRepository.isReady() -> StringIds.playServicesUpdatingWithAttestation
        else -> StringIds.playServicesUpdating
      },
    )
  }

  private fun onRetryClicked(@Suppress("UNUSED_PARAMETER") view: View) {
    parentViewModel.retryEnrollmentWithCleanState()
  }

  private fun subscribeOnStatusChanges() {
    // Cancels any earlier collector so only one job updates the views.
    job?.cancel()
    job = lifecycleScope.launch {
      viewModel.resultFlow.onEach {
        LOG.debug("TallaZoGooglePlayStatusInfo: {}", it)
        when {
          // The order matters. SUCCESS is checked before the resolvable flag, so a success never
          // reaches the error branches. A resolvable SERVICE_UPDATING shows the updating text, any
          // other resolvable status shows the error text, and a non-resolvable one shows the fatal
          // text.
          GooglePlayUserStatus.SUCCESS == it.userStatus -> {
            onSuccess()

            // Triggers the parent's clean-state retry immediately, the same call the retry button
            // makes.
            parentViewModel.retryEnrollmentWithCleanState()
          }

          it.isUserResolvableError -> {
            when (it.userStatus) {
              GooglePlayUserStatus.SERVICE_UPDATING -> onUpdating()

              else -> onError()
            }
          }

          else -> onFatal()
        }
      }.catch {
        // An exception from the flow or from the handlers in onEach ends collection and shows the
        // fatal state. The flow is not collected again afterwards.
        onFatal()
      }.collect()
    }
  }
}
