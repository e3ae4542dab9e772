/*
 * Launches a provisioning activity for COPE and passes its outcome on to two view models. In
 * onActivityCreated it gets its view model and intent factory from the context injector, builds
 * the intent with the view model's device label, and starts it. If the intent cannot be built or
 * no activity handles it, provisioning ends at once. An OK result for its request code marks the
 * device as COPE, waits for that job, then asks the activity-shared enrollment view model to retry
 * enrollment. Any other result ends provisioning.
 */
package cope

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.provisioning.navigation.EnrollmentViewModelFactory
import app.provisioning.navigation.TallaZoViewModel
import app.provisioning.navigation.RetainedInstanceFragment
import app.provisioning.navigation.ContextInjectors
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CopeProvisioningFragment : RetainedInstanceFragment() {
    /**
     * Assigned in onActivityCreated, so reading it before then throws.
     */
    private lateinit var viewModel: ProvisioningViewModel
    private lateinit var intentManager: ProvisioningIntentFactory

    /**
     * Scoped to the host activity, so fragments of that activity share this instance, which the
     * injected enrollment factory creates.
     */
    private val viewModel2: TallaZoViewModel by activityViewModels {
        InjectorAccess.getInjector().getInstance(EnrollmentViewModelFactory::class.java)
    }

    private fun createProvisioningIntent(context: Context): Intent? =
        try {
            intentManager.createProvisioningIntent(context, viewModel.deviceLabel)
        } catch (runtimeException: RuntimeException) {
            LOGGER.error("Device doesn't support COPE", runtimeException)
            null
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val requireContext = requireNotNull(context) { "Context cannot be null" }
        val instance = ContextInjectors.getInjector(requireContext).getInstance(ViewModelFactory::class.java)
        viewModel = ViewModelProvider(this, instance)[ProvisioningViewModel::class.java]
        intentManager = ContextInjectors.getInjector(requireContext).getInstance(ProvisioningIntentFactory::class.java)
        val createProvisioningIntent = createProvisioningIntent(requireContext)
        // Both failure cases end provisioning, so the flow never waits for a result that cannot
        // arrive.
        if (createProvisioningIntent == null || createProvisioningIntent.resolveActivity(requireContext.packageManager) == null) {
            LOGGER.error("Provisioning is not supported!")
            viewModel.completeProvisioning()
        } else {
            LOGGER.debug("Starting provisioning")
            startActivityForResult(createProvisioningIntent, REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LOGGER.debug("resultCode: {}", Integer.valueOf(resultCode))
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, or a different request code, ends provisioning instead of retrying.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch {
                // Joining makes the enrollment retry start only after the repository sync job has
                // finished.
                viewModel.markAsCopeDevice().join()
                viewModel2.retryEnrollmentWithCurrentState()
            }
        } else {
            LOGGER.error("Did not receive expected result")
            viewModel.completeProvisioning()
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the result of the activity started here.
         */
        private const val REQUEST_CODE = 2815

        private val LOGGER: Logger = LoggerFactory.getLogger(CopeProvisioningFragment::class.java)

        @JvmStatic
        fun newInstance(): CopeProvisioningFragment = CopeProvisioningFragment()
    }
}
