/*
 * Hosts the enrollment screens. onCreate takes an injector from the application, builds the
 * navigator and the TallaZoViewModel, and closes the task if the enrollment scope is not active.
 * It then collects view-model events into an EnrollmentScreenController and starts enrollment from
 * the launching intent's extras. Later intents reaching the running instance carry either an auth
 * token, which is passed to continueWithAuth, or a failure flag, which cancels enrollment; the
 * companion's public starters build such intents and refuse to run outside the scope. navigator
 * must be assigned before makeViewStatusObserver runs, because that method hands it to the
 * controller.
 */
package net.quaritor.mobicontrol.enrollment.restful.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.inject.Injector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.auth2.EnrollmentException
import app.provisioning.navigation.ContextInjectors
import app.provisioning.navigation.EnrollmentScreenController
import app.provisioning.navigation.EnrollmentViewModelFactory
import app.provisioning.navigation.FlowNavigator
import app.provisioning.navigation.LayoutIds
import app.provisioning.navigation.NavigatorFactory
import app.provisioning.navigation.TallaZoViewModel
import app.provisioning.navigation.StringIds
import app.provisioning.navigation.ViewIds
import enrollment8.EnrollmentScopeController
import errorhandling.ExceptionHandler
import net.quaritor.mobicontrol.ui.core.LandscapeHelper
import net.quaritor.mobicontrol.ui.core.ToolbarTitledFragment
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.URL

/**
 * Implements screen host for enrollment. Main purpose is to start new indeterminate enrollment operation and react to status updates.
 */
open class TallaZoFlowActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before the scope check, so onBackPressed and onNewIntent can use it
     * even when the screen closes early.
     */
    private lateinit var viewModel: TallaZoViewModel
    /**
     * Written only in onCreate from injectNavigator; readable from outside, but only this class
     * can replace it.
     */
    lateinit var navigator: FlowNavigator
        private set

    /**
     * Open so subclasses can supply another navigator; the default asks the injected
     * NavigatorFactory for one bound to this activity.
     */
    open fun injectNavigator(injector: Injector): FlowNavigator =
        injector.getInstance(NavigatorFactory::class.java).create(this)
        
    /**
     * Provides screen specific status management implementation
     *
     * @return status change handler
     */
    open fun makeViewStatusObserver(injector: Injector): EnrollmentScreenController =
        EnrollmentScreenController(
            this,
            injector.getInstance(StatusObserverKey()) as ExceptionHandler<EnrollmentException>,
            injector.getInstance(ErrorObserverKey()) as ExceptionHandler<Throwable>,
            navigator,
            injector.getInstance(EnrollmentScopeController::class.java))

    /**
     * Uses the fragment's own string id when it is a ToolbarTitledFragment and the generic enroll
     * string otherwise; it does nothing while no support action bar is set.
     */
    private fun initFragmentToolbarTitleIfExist(fragment: Fragment) {
        supportActionBar?.run {
            if (fragment is ToolbarTitledFragment) {
                setTitle(fragment.toolbarTitleStrId)
            } else {
                setTitle(StringIds.enroll)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LOGGER.debug("Activity results for request code {}, result code is {}, data: {}", requestCode, resultCode, data)
        // Only a cancelled result is acted on: the user is told that enrollment cannot be exited,
        // and every other result code is just logged.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, StringIds.notAllowedExitEnrollment, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs for every attached fragment, so the toolbar title follows whichever screen the
     * navigator shows.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        initFragmentToolbarTitleIfExist(fragment)
    }

    /**
     * super.onBackPressed is not called, so the system does not pop or finish the activity on its
     * own; the coroutine below decides what back does.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        LOGGER.debug("Back is pressed {}", hashCode())

        // The steps run in order: wait for the view model to finish the current enrollment, begin
        // a fresh session through TallaZoLauncher, close every activity in this task, then let the
        // navigator handle back. The coroutine belongs to lifecycleScope, so it is cancelled if
        // the activity is destroyed before await returns.
        lifecycleScope.launch {
            viewModel.finishEnrollmentAsync().await()
            val injector = ContextInjectors.getInjector(application)
            val launcher = injector.getInstance(TallaZoLauncher::class.java)
            launcher.beginEnrollmentSession()
            finishAffinity()
            navigator.navigateBack()
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutIds.enrollment_restful_root_layout)

        // The application injector supplies the navigator, the factory and the controller, while
        // the scope check below asks the injector for this activity context.
        val injector = ContextInjectors.getInjector(application)

        navigator = injectNavigator(injector)

        val factory = injector.getInstance(EnrollmentViewModelFactory::class.java)

        // A provider keyed to this activity returns the same view model instance across
        // configuration changes.
        viewModel = ViewModelProvider(this, factory).get(TallaZoViewModel::class.java)

        // The screen is only usable inside the enrollment scope
        if (!ContextInjectors.getInjector(this).getInstance(EnrollmentScopeController::class.java).isInScope) {
            LOGGER.warn("Screen is opened outside the enrollment scope. Closing silently...")
            //Exit activity out of the enrollment scope
            finishAffinity()
            return
        }
        // This gives initFragmentToolbarTitleIfExist an action bar to title; fragments attached
        // before this line get no title.
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))

        LandscapeHelper.adjustOrientationForPhone(this)

        // Each event goes to the controller through onNext. If the flow throws, catch passes the
        // error to onError and collection ends, so no later events reach the controller.
        lifecycleScope.launch {

                val enrollmentScreenController = makeViewStatusObserver(injector)
                viewModel
                    .observeEvents()
                    .onEach { enrollmentScreenController.onNext(it) }
                    .catch { enrollmentScreenController.onError(it) }
                    .collect()

        }

        LOGGER.debug("Perform enrollment in onCreate()")
        // Runs on every onCreate that passes the scope check, using the intent that started this
        // instance.
        performViewModelEnrollment(intent)
    }

    /**
     * Chooses one start method by checking extras in this order: url with rule id, url with pin,
     * url with tag, url alone, then connection configuration. For example, an intent with
     * extra_url and extra_rule_tag, no rule id and no pin goes to the tag branch. A url always
     * wins over a connection configuration when both are present.
     */
    private fun performViewModelEnrollment(intent: Intent?) {
        if (intent == null) {
            LOGGER.warn("Intent is empty, can not perform enrollment.")
            return
        }

        // finishAffinity in the out-of-scope branch of onCreate leaves isFinishing true, but that
        // branch returns before this method is called.
        if (isFinishing) {
            LOGGER.debug("Is finishing")
            return
        }

        when{
            hasUrlAndRuleId(intent) -> intent.run {
                // The cast throws ClassCastException if extra_url holds a Serializable that is not
                // a URL.
                val url = getSerializableExtra("extra_url") as URL
                val ruleId = getIntExtra("extra_rule_id", -1)
                viewModel.startEnrollWithAddDeviceRuleId(url, ruleId)
            }

            hasUrlAndRulePin(intent) -> intent.run {
                val url = getSerializableExtra("extra_url") as URL
                val ruleId = getStringExtra("extra_rule_pin") as String
                viewModel.startEnrollWithAddDeviceRulePin(url, ruleId)
            }

            hasUrlAndRuleTag(intent) -> intent.run {
                val url = getSerializableExtra("extra_url") as URL
                val ruleTag = getStringExtra("extra_rule_tag") as String
                viewModel.startEnrollWithAddDeviceRuleTag(url, ruleTag)
            }

            hasUrlExtra(intent) -> intent.run {
                val url = getSerializableExtra("extra_url") as URL
                viewModel.startEnrollWithDefaultAddDeviceRuleTag(url)
            }

            isConnectionConfigurationSet(intent) -> intent.run{
                val connectionConfiguration = getStringExtra("extra_connection_configuration") as String
                viewModel.startEnrollWithConnectionConfiguration(connectionConfiguration)
            }

            else -> {
                // Reached when no recognised combination is present, for example an intent with
                // only extra_rule_id; the exception leaves onCreate.
                throw IllegalArgumentException("No enrollment id")
            }
        }
    }

    /**
     * A running instance brought forward by the companion starters receives their intents here
     * instead of in onCreate. Only the auth extras are read, and the enrollment extras are
     * ignored. The two checks are independent, so an intent with both a token and the failure flag
     * continues with the token and then cancels.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LOGGER.debug("Set new intent: {} {}", hashCode(), intent)

        intent.getStringExtra(EXTRA_ENROLLMENT_AUTH_TOKEN)?.let {
            viewModel.continueWithAuth(it)
        }

        if (intent.getBooleanExtra(EXTRA_ENROLLMENT_AUTH_FAILED, false)) {
            viewModel.cancelEnrollment()
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(TallaZoFlowActivity::class.java)

        /**
         * Private keys shared by the starters below and onNewIntent.
         */
        private const val EXTRA_ENROLLMENT_AUTH_TOKEN = "extra_auth_token"
        private const val EXTRA_ENROLLMENT_AUTH_FAILED = "extra_auth_failed"

        /**
         * Can be started only withing enrollment scope. Can be used to indicate that authentication is completed.
         *
         * @param context Activity execution context.
         * @param token   Auth token.
         */
        @JvmStatic
        fun continueEnrollmentInEnrollmentScopeWithAuth(context: Context, token: String) {
            startWithAuthToken(context, token)
        }

        /**
         * Can be started only withing enrollment scope. Can be used to indicate that authentication has failed.
         *
         * @param context Activity execution context.
         */
        @JvmStatic
        fun startInEnrollmentScopeWithFailedEnrollment(context: Context) {
            startWithFailedEnrollment(context)
        }

        /**
         * isNullOrEmpty treats a missing string and an empty string alike as unset.
         */
        private fun isConnectionConfigurationSet(intent: Intent) =
            !intent.getStringExtra("extra_connection_configuration").isNullOrEmpty()
            
        private fun hasUrlAndRulePin(intent: Intent) =
            intent.getSerializableExtra("extra_url") != null && !TextUtils.isEmpty(intent.getStringExtra("extra_rule_pin"))

        /**
         * -1 is the default for a missing extra, so an explicit rule id of -1 cannot be told apart
         * from no id and falls through to the later branches.
         */
        private fun hasUrlAndRuleId(intent: Intent) =
            intent.getSerializableExtra("extra_url") != null && intent.getIntExtra("extra_rule_id", -1) != -1


        private fun hasUrlAndRuleTag(intent: Intent) =
            intent.getSerializableExtra("extra_url") != null && !TextUtils.isEmpty(intent.getStringExtra("extra_rule_tag"))

        /**
         * Checked only after the rule branches, so it matches a url with no usable id, pin or tag.
         */
        private fun hasUrlExtra(intent: Intent) = intent.getSerializableExtra("extra_url") != null

        /**
         * Throws IllegalStateException before any intent is built, so a starter called outside the
         * scope launches nothing.
         */
        private fun checkEnrollmentScope(context: Context) {
            // Protect from calls outside of the enrollment scope
            if (!ContextInjectors.getInjector(context).getInstance(EnrollmentScopeController::class.java).isInScope) {
                throw IllegalStateException("Must be inside the enrollment scope.")
            }
            LOGGER.debug("It is still in the enrollment scope!")
        }

        /**
         * Use custom flags to reorder newly created task to front of the activity stack.
         *
         * @param context Activity execution context.
         * @param token   Auth token.
         */
        private fun startWithAuthToken(context: Context, token: String) {
            checkEnrollmentScope(context)
            val authTokenIntent = Intent(context, TallaZoFlowActivity::class.java)

            // This flag makes the system log how it resolves the intent. The two flags on the next
            // call are separate bits, so adding them gives the same value as or-ing them.
            authTokenIntent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION)

            // Bring a running instance to the front and reuse it when it is on top
            authTokenIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT + Intent.FLAG_ACTIVITY_SINGLE_TOP)
            authTokenIntent.putExtra(EXTRA_ENROLLMENT_AUTH_TOKEN, token)

            // Restricts resolution to this app's own package.
            authTokenIntent.setPackage(context.packageName)
            context.startActivity(authTokenIntent)
        }

        /**
         * Same launch path as startWithAuthToken, but it carries the failure flag, which makes
         * onNewIntent cancel enrollment.
         */
        private fun startWithFailedEnrollment(context: Context) {
            checkEnrollmentScope(context)
            val failedEnrollmentIntent = Intent(context, TallaZoFlowActivity::class.java)
            failedEnrollmentIntent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION)
            failedEnrollmentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT + Intent.FLAG_ACTIVITY_SINGLE_TOP)
            failedEnrollmentIntent.putExtra(EXTRA_ENROLLMENT_AUTH_FAILED, true)

            failedEnrollmentIntent.setPackage(context.packageName)
            context.startActivity(failedEnrollmentIntent)
        }
    }
}
