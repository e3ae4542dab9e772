/*
 * Shows progress while an account is created from a token passed in the launching intent, then
 * closes itself when creation succeeds. onCreate binds the status text and progress bar, attaches
 * the view model to the activity lifecycle, and, when a token is present, starts collecting status
 * values before asking the view model to prepare the environment and create the account. Each
 * status value either updates the text, finishes the activity, or switches to the failure view. A
 * missing token or an error in the status flow also shows the failure view.
 */
package net.quaritor.mobicontrol.account

import account.AccountCreationViewModelFactory
import account.BteAccountCreationViewModel
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.ui.R
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BteAccountCreationActivity : ComponentActivity() {
    private lateinit var descriptionTextView: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * The factory is fetched from the injector only when viewModel is first accessed.
     */
    private val viewModel: BteAccountCreationViewModel by viewModels {
        InjectorAccess.getInjector().getInstance(AccountCreationViewModelFactory::class.java)
    }

    private var statusSubscriptionJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bte)

        descriptionTextView = findViewById(R.id.restful_enrollment_account_creation_status_text)!!
        descriptionTextView.setText(R.string.enrollment_updating_services_for_account_creation)
        progressBar = findViewById(R.id.restful_enrollment_account_creation_updating_progress_bar)!!
        viewModel.attach(this, lifecycle)
        // Collection is launched before creation is requested. Without a token, neither happens
        // and only the failure view is shown.
        intent.getStringExtra(ARG_TOKEN)?.let {
            subscribeToStatusChanges()
            viewModel.prepareEnvironmentAndCreateAccount(this, it)
        } ?: showFailureUi()
    }

    private fun subscribeToStatusChanges() {
        // Cancelling any earlier job keeps a single collector, so no status is handled twice.
        statusSubscriptionJob?.cancel()

        statusSubscriptionJob = lifecycleScope.launch {
            viewModel.observeStatus()
                .onEach { status ->
                    LOGGER.error("[BTE] Status received {}", status)

                    // 0: updating services, 1: creating account, 2: done, anything else: failure
                    when (status) {
                        0 -> descriptionTextView.setText(
                            R.string.enrollment_updating_services_for_account_creation,
                        )

                        1 -> {
                            descriptionTextView.setText(
                                R.string.enrollment_performing_account_creation,
                            )
                        }

                        // The view model is detached before the activity finishes.
                        2 -> {
                            LOGGER.debug("Created account")
                            viewModel.detach()
                            finish()
                        }

                        else -> showFailureUi()
                    }
                }
                .catch {
                    // An exception thrown by the flow or by the onEach handler ends collection, so
                    // no later status is received after the failure view appears.
                    showFailureUi()
                }
                .collect()
        }
    }

    private fun showFailureUi() {
        LOGGER.error("Failed to create account!")

        // lifecycleScope dispatches on the main thread, so these view changes are safe whether the
        // caller is onCreate or the status collector.
        lifecycleScope.launch {
            progressBar.visibility = View.GONE
            descriptionTextView.setText(R.string.enrollment_account_creation_failed)
        }
    }

    companion object {
        /**
         * Intent extra key read in onCreate for the account token.
         */
        const val ARG_TOKEN = "token"
        private val LOGGER: Logger = LoggerFactory.getLogger(BteAccountCreationActivity::class.java)
    }
}
