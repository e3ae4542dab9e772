/*
 * Drives the enrollment form: it reads the user's ID or PIN, scanned data or stored agent
 * configuration and starts enrollment through EnrollmentValidator. Each attempt first asks
 * ProvisioningRequester, and only when that returns false is a result resolved in a coroutine by
 * an EnrollmentResultProvider. handleStatus maps that result to UI updates, a fallback action or a
 * retry through EnrollmentRetryHelper. At most one resolution job is tracked in currentJob; a new
 * attempt cancels the previous one first. As a MessageReceiver it reacts to connection-state and
 * certificate messages between register and unregister.
 */
package enrollment2

import app.accounts.DeploymentServer
import app.agent.EnrollmentManager
import app.catalog.provider.CatalogSource
import app.enrollment5.EnrollmentConfig
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.MessageDeliveryException
import app.messagebus.MessageListener
import app.messagebus.MessageReceiver
import scanner.ScanDataUtils
import strings.StringKey
import strings.StringRetriever
import toast.ToastDisplay
import app.util2.NetworkAddressUtils
import app.util2.PreferenceEditor
import app.util2.StringUtils
import app.util2.ValueLookup
import com.google.common.base.Optional
import enrollment.screen.EnrollmentResultProvider
import enrollment11.EnrollmentResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import org.slf4j.LoggerFactory
import wifi.toggle.ToggleManager
import javax.inject.Inject
import java.util.concurrent.ExecutorService

@MessageListener
class EnrollmentFormController @Inject constructor(
    private val enrollmentForm: EnrollmentPresenter,
    private val enrollmentManager: EnrollmentModelFactory,
    private val enrollmentValidator: EnrollmentValidator,
    private val newEnrollmentRedirectionManager: EnrollmentResultProvider,
    private val deviceClassRedirectionManager: EnrollmentResultProvider,
    private val executorService: ExecutorService,
    private val messageBus: MessageBus,
    private val toastDisplay: ToastDisplay,
    private val stringRetriever: StringRetriever,
    private val agentManager: EnrollmentManager,
    deviceStorageProvider: ValueLookup,
    private val provisionStateHandler: ProvisioningRequester,
    private val appCoroutineScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    private val enrollmentRetryHelper: EnrollmentRetryHelper,
    private val toggleRouter: ToggleManager
) : MessageReceiver
{
    // Set only through setAutoEnroll; unregister cancels the form's enrollment while it is true
    // and then clears it.
    var isAutoEnroll: Boolean = false
        private set

    // Becomes true on a SUCCESS result and false on ENROLLMENT_SERVICE_NOT_FOUND or when
    // finishEnrollment(true) resets the form.
    private val enrollingState = MutableStateFlow(false)

    // Only onNavigateBack sets this, and only when the form reports it is provisioned; nothing in
    // this class resets it.
    var isCanceled: Boolean = false
        private set

    // Holds the flow's value read once at construction, which is false; later changes to
    // enrollingState are not reflected here.
    val isEnrollingAtStart = enrollingState.value

    // Runs before enrollmentStorage and currentJob are initialised because of declaration order,
    // so initValidation must not use them.
    init {
        initValidation()
    }

    private val enrollmentStorage = deviceStorageProvider.getStorage(STORAGE_NAME)

    // The coroutine started by the latest processTallaZoResults call, kept so the next call can
    // cancel it first.
    private var currentJob: Job? = null

    // Runs on the coroutine after a result is resolved; each branch chooses between resetting the
    // form, showing an error and scheduling a retry.
    private fun handleStatus(
        fallbackAction: FallbackAction,
        status: EnrollmentResult
    ) {
        LOG.info("PreEnrollmentStatus Code: {}", status.toString())

        when (status) {
            // The fallback runs before the retry is scheduled, so a stored-configuration fallback
            // starts before the helper takes over.
            EnrollmentResult.ENROLLMENT_SERVICE_NOT_FOUND -> {
                enrollingState.value = false
                fallbackAction.run()
                finishEnrollment(false)
            }

            EnrollmentResult.SUCCESS -> {
                enrollingState.value = true
                enrollmentRetryHelper.finishRetry()
            }

            EnrollmentResult.SSL_CONNECTION_ERROR -> {
                toastDisplay.showSslError()
                finishEnrollment(false)
            }

            // The form is reset before the error text is shown, so the message appears on a
            // refreshed view.
            EnrollmentResult.ENROLLMENT_RULE_INVALID -> {
                finishEnrollment(true)
                enrollmentValidator.callbacks.onValidationError(
                    stringRetriever.getString(StringKey.ENROLLMENT_WRONG_INPUT)
                )
            }

            EnrollmentResult.ERROR -> {
                handleEnrollmentFailed()
            }
        }
    }

    // error=true resets the form so the user can try again; error=false leaves the form as it is
    // and hands control to the retry helper.
    private fun finishEnrollment(error: Boolean) {
        if (error) {
            enrollingState.value = false
            enrollmentForm.refreshView()
            enrollmentForm.retryEnrollment()
        } else {
            scheduleRetry()
        }
    }

    private fun initValidation() {
        enrollmentValidator.setCallbacks(enrollmentForm.view)
    }

    // Used as the fallback for scanned IDs; only the ID is filled, and the other four config
    // fields are empty strings.
    private fun enrollWithEnrollmentId(enrollmentId: String) {
        enrollmentForm.dismissDialog()

        val model = enrollmentManager.createEnrollmentModelFromId(
            EnrollmentConfig(enrollmentId, "", "", "", "")
        )
        enrollmentValidator.startEnrollment(
            model,
            true
        )
    }

    // Fallback for stored-configuration enrollment: builds the request from the agent's saved
    // values and reports validation as complete.
    private fun startStoredEnrollment() {
        enrollmentValidator.callbacks.setupAndStartEnrollment(buildEnrollmentRequest())
        enrollmentValidator.callbacks.onValidationComplete()
    }

    // Empty or invalid input stops here; otherwise showHelp runs before resolution starts, and PIN
    // enrollment is the fallback when no enrollment service is found.
    private fun submitEnrollmentId() {
        val inputPin = enrollmentForm.enrollmentId

        if (!validatePin(inputPin)) return
        enrollmentForm.showHelp()
        enrollInternallyWithEnrollmentIdOrUrlOrHost(inputPin) { runPinEnrollment(inputPin) }
    }

    private fun runPinEnrollment(inputPin: String) {
        enrollWithPin(inputPin)
    }

    // The form's title is used as the site name and its message as the device class; the second
    // startEnrollment argument is the negation of the form's isEnrolling.
    private fun enrollWithPin(pin: String) {
        val siteName = enrollmentForm.title
        val deviceClass = enrollmentForm.message
        LOG.debug("pin={}, siteName={}, deviceClass={}", pin, siteName, deviceClass)

        val model = enrollmentManager.createEnrollmentModelFromId(
            EnrollmentConfig(pin, siteName, deviceClass, "", "")
        )
        enrollmentValidator.startEnrollment(model, !enrollmentForm.isEnrolling)
    }

    // The host name is empty when the agent has no deployment server, for example an absent
    // Optional gives "".
    private fun buildEnrollmentRequest(): EnrollmentModel {
        val deploymentServer: Optional<DeploymentServer> = agentManager.deploymentServer
        val hostName = if (deploymentServer.isPresent) deploymentServer.get().toAddressString() else ""

        return EnrollmentModel.Builder(hostName)
                .setSiteName(agentManager.siteName)
                .setDeviceClass(agentManager.deviceClass)
                .setDeviceName(agentManager.agentName)
                .setHostNameValid(true)
                .setEnrollmentIdFlag(false)
                .setEnrollmentUrlValid(false)
                .build()
    }

    //stop existing coroutines
    private fun cancelCurrentEnrollmentCheckJob() {

        // Blocks the calling thread for at most CANCEL_TIMEOUT_MS; withTimeoutOrNull returns null
        // only when cancelAndJoin has not finished in time, and the job is then left running while
        // the new one starts.
        currentJob?.let { currentJob ->

            try {
                runBlocking {
                    val result = withTimeoutOrNull(CANCEL_TIMEOUT_MS) {
                        currentJob.cancelAndJoin()
                    }

                    if (result == null) {
                        LOG.warn("Previous Coroutine not completed during timeout after cancellation")
                    }
                }

            } catch (e: Throwable) {
                // Any exception from the blocking wait is logged and swallowed so the new attempt
                // can still be launched.
                LOG.error("Previous Coroutine not completed during timeout after cancellation", e)
            }
        }
    }

    // A true return from requestProvisioningWithConfig means provisioning handled the request, and
    // no redirection lookup is started.
    private fun enrollInternallyWithDeviceClass(deviceClass: String, fallbackAction: FallbackAction) {
        if (!provisionStateHandler.requestProvisioningWithConfig(agentManager.mcSetup)) {
            processTallaZoResults(fallbackAction) {
                deviceClassRedirectionManager.resolveResult(deviceClass)
            }

        }
    }

    // Same gate as the device-class path, but the lookup goes through the new-enrollment provider
    // keyed by the entered ID, URL or host.
    private fun enrollInternallyWithEnrollmentIdOrUrlOrHost(enrollmentId: String, fallbackAction: FallbackAction) {
        LOG.debug("enrollmentId {}", enrollmentId)
        if (!provisionStateHandler.requestProvisioningForEnrollment(enrollmentId)) {
            processTallaZoResults(fallbackAction) {
                newEnrollmentRedirectionManager.resolveResult(enrollmentId)
            }
        }
    }


    // Needs both a configured agent and an active enrollment; the return value only says whether
    // an attempt was started, because the result arrives asynchronously.
    private fun tryStoredConfiguration(fallbackAction: FallbackAction): Boolean {
        val hasStoredConfig = agentManager.isConfigured && agentManager.isEnrollmentActive
        if (hasStoredConfig) {
            LOG.debug("Start with stored connection configuration")
            enrollInternallyWithDeviceClass(agentManager.deviceClass, fallbackAction)
        }
        return hasStoredConfig
    }

    // enrollStoredIfPossible is passed as the retry action and onMaxRetriesReached as the callback
    // for when retries are used up.
    private fun scheduleRetry() {
        enrollmentRetryHelper.retryEnrollment(
            ::enrollStoredIfPossible,
            ::onMaxRetriesReached
        )
    }

    // Schedules a retry and then shows the generic failure text.
    private fun handleEnrollmentFailed() {
        finishEnrollment(false)
        enrollmentValidator.callbacks.onValidationError(
            stringRetriever.getString(StringKey.ENROLLMENT_FAILED_STR)
        )
    }

    fun onInvalidInput() {
        finishEnrollment(true)
        enrollmentValidator.callbacks.onValidationError(
            stringRetriever.getString(StringKey.ENROLLMENT_WRONG_INPUT)
        )
    }

    // Read-and-clear: the flag is removed after reading, so a second call returns the default
    // false unless the flag was stored again.
    fun consumeAutoEnrollFlag(): Boolean {
        val previous = enrollmentStorage.getBoolean(IS_AUTO_ENROLL_KEY, false)
        enrollmentStorage.apply(PreferenceEditor(false).remove(IS_AUTO_ENROLL_KEY))
        return previous
    }

    // Absent when storage returns null for the key.
    fun getStoredEnrollmentId(): Optional<String> {
        return Optional.fromNullable(enrollmentStorage.getString(STORAGE_KEY, null))
    }

    // Also saves the form's current ID right away, so getStoredEnrollmentId reflects it.
    fun register() {
        messageBus.register(INTENT_ACTIONS, this)
        saveCurrentEnrollmentId()
    }

    fun unregister() {
        LOG.debug("start.")

        messageBus.unregister(INTENT_ACTIONS, this)

        if (isAutoEnroll) {
            LOG.info("Enrolling automatically.")
            enrollmentForm.cancelEnrollment()
            isAutoEnroll = false
        }

        LOG.debug("end.")
    }

    // Keeps everything from the first ";!" onward, marker included, e.g. "abc;!xyz" gives ";!xyz";
    // without the marker the whole string is returned.
    fun extractEnrollmentId(data: String): String {
        return data.substring(
            if (data.contains(";!")) data.indexOf(";!") else 0
        )
    }

    // Ensures a single tracked job: the previous one is cancelled, the new one launches on
    // idleCatalog and the lookup runs on unavailableCatalog.
    fun processTallaZoResults(
        fallbackAction: FallbackAction,
        redirectionFunction: suspend (CoroutineScope) -> EnrollmentResult
    ) {
        //if previous job is not complete, cancel it
        cancelCurrentEnrollmentCheckJob()

        currentJob = appCoroutineScope.launch(dispatcherProvider.idleCatalog()) {
            try {
                val status = withContext(dispatcherProvider.unavailableCatalog()) {
                    redirectionFunction(this)
                }
                handleStatus(fallbackAction, status)

            }  catch (e: CancellationException) {
                // Rethrowing keeps cancellation propagating to the coroutine machinery, so a
                // cancelled job never reaches handleStatus or the failure path.
                LOG.debug("Coroutine was cancelled")
                throw e // Re-throw cancellation exception

            } catch (e: Throwable) {
                // Any other failure is treated like an ERROR result: failure text, then a retry.
                LOG.error("Error occurred while processing New enrollment: {}", e.message)
                enrollmentValidator.callbacks.onValidationError(
                    stringRetriever.getString(StringKey.ENROLLMENT_FAILED_STR)
                )
                finishEnrollment(false)
            }
        }
    }

    // Returns true when the data was handled as scan data or started an enrollment. The validity
    // and host checks use the raw data, not the extracted part.
    fun handleScannedData(data: String): Boolean {
        LOG.debug("scanned data - |{}", data)
        val processedScanData = extractEnrollmentId(data)

        val isScanDataFlag = if (ScanDataUtils.isScanData(processedScanData)) {
            enrollmentForm.dismissDialog()
            enrollmentForm.showStatus(processedScanData)
            true
        } else {
            false
        }

        // Host-like input and data already shown as scan data are excluded, so only a plain
        // enrollment ID reaches the redirect lookup.
        if (EnrollmentValidator.isValidInput(data) && !NetworkAddressUtils.isValidHost(data) && !isScanDataFlag) {
            enrollInternallyWithEnrollmentIdOrUrlOrHost(data) { enrollWithEnrollmentId(data) }
            return true
        }
        return isScanDataFlag
    }

    fun setAutoEnroll(flag: Boolean) {
        isAutoEnroll = flag
    }

    fun onNavigateBack() {
        if (enrollmentForm.isProvisioned) {
            isCanceled = true
            enrollmentForm.cancelEnrollment()
        } else {
            enrollmentForm.clearState()
        }
    }

    fun saveCurrentEnrollmentId() {
        val enrollmentId = enrollmentForm.enrollmentId
        saveEnrollmentIdInput(enrollmentId)
    }

    fun saveEnrollmentIdInput(enrollmentId: String) {
        enrollmentStorage.apply(PreferenceEditor(false).putString(STORAGE_KEY, enrollmentId))
    }

    // Public so the retry helper and the certificate message can start it; startStoredEnrollment
    // is the fallback when no enrollment service is found.
    fun enrollStoredIfPossible(): Boolean{
        return tryStoredConfiguration(FallbackAction { startStoredEnrollment() })
    }

    fun updateEnrollButtonState() {
        // During an active retry showHelp is used instead of refreshView, which keeps the enroll
        // button disabled.
        if (enrollmentRetryHelper.isRetryActive) {
            LOG.debug("Keeping enroll button disabled during active enrollment retry.")
            enrollmentForm.showHelp()
            return
        }
        enrollmentForm.refreshView()
    }

    // Runs on the executor because submission can block for up to CANCEL_TIMEOUT_MS while a
    // previous job is cancelled.
    fun submitEnrollmentAsync() {
        executorService.execute { submitEnrollmentId() }
    }

    fun handleToggleCommand(): Boolean {
        val submitTxt = enrollmentForm.enrollmentId
        // Splits on single spaces, so "toggle foo 1" gives ["toggle", "foo", "1"] and applies
        // toggle "foo" as true; repeated spaces produce empty parts.
        val submitParams = submitTxt.split(" ")

        if (submitParams.size >= 3 && submitParams[0].equals(TOGGLE_CMD, ignoreCase = true)) {
            // Only the exact text "1" enables the toggle; any other third part disables it, and
            // extra parts are ignored.
            toggleRouter.applyToggle(submitParams[1], "1" == submitParams[2])
            return true
        }

        return false
    }

    fun validatePin(pin: String): Boolean {
        LOG.debug("start.")

        // Empty input is rejected silently, while non-empty invalid input also shows the
        // wrong-input message.
        if (StringUtils.isEmpty(pin)) {
            return false
        }

        if (!EnrollmentValidator.isValidInput(pin)) {
            enrollmentValidator.callbacks.onValidationError(
                stringRetriever.getString(StringKey.ENROLLMENT_WRONG_INPUT)
            )
            return false
        }

        LOG.debug("end.")
        return true
    }

    @Throws(MessageDeliveryException::class)
    override fun receive(message: Message2) {
        val messageData = message.action

        // The action text is also the value compared below, so an empty action is ignored for both
        // message types.
        if (messageData.isNullOrEmpty()) {
            return
        }

        if (message.isAction(CONNECTION_STATE_CHANGED_INTENT)) {
            when {
                // Connection values other than these two are ignored.
                CONNECTION_STATE_CONNECTING == messageData -> enrollmentForm.showHelp()
                CONNECTION_STATE_DISCONNECTED == messageData -> enrollmentForm.refreshView()
            }
        } else if (message.isAction(AGENT_CERTIFICATE_ACTION)
            && matchesName(messageData)
        ) {
            LOG.debug("certificate accepted")
            // When no stored configuration can be used after the certificate is accepted, the
            // form's enrollment is cancelled.
            if (!enrollStoredIfPossible()) {
                enrollmentForm.cancelEnrollment()
            }
        }

    }

    // finishRetry runs before updateEnrollButtonState, which checks isRetryActive to choose
    // between showHelp and refreshView.
    fun onMaxRetriesReached() {
        LOG.info("Maximum enrollment retry attempts reached.")
        enrollmentRetryHelper.finishRetry()
        toastDisplay.showRetryLimitReached()
        updateEnrollButtonState()
    }

    fun interface FallbackAction {
        fun run()
    }

    companion object {
        /**
         * Upper bound in milliseconds on how long cancelCurrentEnrollmentCheckJob blocks its
         * caller.
         */
        private const val CANCEL_TIMEOUT_MS = 50L
        private const val AGENT_CERTIFICATE_ACTION = "net.quaritor.mobicontrol.AGENT_CERTIFICATE"
        private const val CONNECTION_STATE_CHANGED_INTENT = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"
        private const val CONNECTION_STATE_CONNECTING = "connecting"
        private const val CONNECTION_STATE_DISCONNECTED = "disconnected"
        private const val STORAGE_NAME = "enrollment_input"
        private const val STORAGE_KEY = "enrollment_id_input"
        private const val IS_AUTO_ENROLL_KEY = "is_auto_enroll"
        private const val TOGGLE_CMD = "toggle"
        /**
         * The two actions this receiver registers for and unregisters from, used by register and
         * unregister.
         */
        private val INTENT_ACTIONS = arrayOf(CONNECTION_STATE_CHANGED_INTENT, AGENT_CERTIFICATE_ACTION)
        private val LOG = LoggerFactory.getLogger(EnrollmentFormController::class.java)

        // The certificate message payload reports acceptance as "success"
        private fun matchesName(data: String): Boolean {
            return "success".equals(data, ignoreCase = true)
        }
    }
}
