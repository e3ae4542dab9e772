/*
 * Shows the device inactivity screen and drives it from the view model's state flow. After the
 * base setup, onActivityCreated gets the view model through the injected factory and collects its
 * states while the activity is resumed. Each state either swaps the fragment in the layout's
 * container, hands off to MediaActivity, or finishes. Any user interaction ends the inactivity
 * through the view model and closes the screen.
 */
package net.quaritor.mobicontrol.tordaria.ui

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.inject.Inject
import confirmation.ConfirmationFragment
import tordaria.TordaRiaViewModel
import tordaria.TordaRiaViewModel.ViewState
import tordaria.TordaRiaViewModelFactory
import tordaria.LayoutIds
import tordaria.ViewIds
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class TordaRiaActivity : BaseTordaRiaActivity() {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(TordaRiaActivity::class.java)
    }

    /**
     * Kept so that a later ShowMessageDialog state can dismiss the confirmation before the image
     * fragment replaces it.
     */
    private var tordaRiaConfirmationFragment: ConfirmationFragment? = null

    @Inject
    private lateinit var viewModelFactory: TordaRiaViewModelFactory

    private var viewModel: TordaRiaViewModel? = null

    override val activityLayout: Int
        get() = LayoutIds.activity_device_inactivity

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        LOGGER.info("Activity created...viewModelFactory `$viewModelFactory`")
        // ViewModelProvider keeps the same instance across configuration changes, so the factory
        // is used only when none exists yet.
        viewModel = ViewModelProvider(this, viewModelFactory).get(TordaRiaViewModel::class.java)
        lifecycleScope.launch {
            // Collection is cancelled on pause and starts again on each resume, so states are only
            // acted on while the screen is in the foreground.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel?.flowState?.collectLatest {
                    setActivityState(it)
                }
            }
        }
    }

    /**
     * Runs the base overlay step first, then ends the inactivity and closes the screen. Back,
     * touch and leave hint therefore all exit.
     */
    override fun registerUserActivity(action: String?) {
        super.registerUserActivity(action)
        LOGGER.info("user interaction detected....{}", action)
        viewModel?.endInactivity()
        finishSelf()
    }

    private fun setActivityState(it: ViewState) {
        LOGGER.info("Received state as $it")
        when (it) {
            is ViewState.ShowDialog -> showInactivityFragment()
            is ViewState.PlayMedia -> {
                LOGGER.info("Countdown finished begin media play...")
                // An explicit intent limited to this app's package. The finish that follows
                // removes this screen, so it is not left under the media activity.
                val intent = Intent(this@TordaRiaActivity, MediaActivity::class.java).apply {
                    setPackage(baseContext.packageName)
                }
                startActivity(intent)
                finish()
            }
            is ViewState.ShowMessageDialog -> {
                LOGGER.info("Show Welcome image...")
                tordaRiaConfirmationFragment?.dismiss()
                showImageFragment(it.message)
            }
            is ViewState.Finish -> {
                // finishSelf skips a second finish if an interaction has already closed the
                // activity.
                showOverlay()
                finishSelf()
            }
            is ViewState.Unknown -> LOGGER.error("Unknown state:Device inactivity" + "is in unknown state")
        }
    }

    private fun showImageFragment(imagePath: String) {
        supportFragmentManager.beginTransaction().run {
            replace(ViewIds.device_inactivity_fragment, TordaRiaImageFragment.newInstance(imagePath))
            commit()
        }
    }

    private fun showInactivityFragment() {
        LOGGER.info("Showing dialog...")
        val fragmentContainer = findViewById<ViewGroup>(ViewIds.device_inactivity_root)
        // Posting to the container queues the transaction on the UI thread after the current work.
        // commitNow then applies it at once, so the fragment is attached when the runnable
        // returns.
        fragmentContainer.post {
            tordaRiaConfirmationFragment = ConfirmationFragment()
            supportFragmentManager.beginTransaction().run {
                replace(
                    ViewIds.device_inactivity_fragment,
                    tordaRiaConfirmationFragment!!
                )
                commitNow()
            }
        }
    }
}
