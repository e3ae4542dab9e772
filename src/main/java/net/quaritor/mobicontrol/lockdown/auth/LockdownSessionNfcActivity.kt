/*
 * Shows the NFC screen of a lockdown session, which either saves a session or unlocks one, and
 * draws all of its state from LockdownSessionNfcViewModel. onCreate runs in a fixed order: inject
 * members, build the view model, read the session type from the intent, bind views, start the flow
 * collectors, wire the listeners, block back navigation, and only then ask the view model to show
 * the NFC reader. Theme flows recolour backgrounds, buttons and the logo. Other flows switch
 * between the locked panel and the NFC panel and update the countdown, the failure texts and the
 * logout button. A local broadcast receiver is registered during setup and unregistered in
 * onDestroy.
 */
package net.quaritor.mobicontrol.lockdown.auth

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.button.MaterialButton
import com.google.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.lockdown.SessionNfcScreenType as SessionType
import lockdown.auth.ButtonColors
import lockdown.auth.NfcIconFactory
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.ui.R
import net.quaritor.mobicontrol.ui.core.LandscapeHelper
import toast.ToastManager

class LockdownSessionNfcActivity : AppCompatActivity() {
    /**
     * The injected fields are filled by injectMembers in onCreate, so reading one before that
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    private lateinit var viewModelFactory: LockdownSessionNfcViewModel.ViewModelFactory

    @Inject
    private lateinit var nfcIconHelper: NfcIconFactory

    /**
     * Assigned in onCreate only after injection, because the factory it needs is itself injected.
     */
    lateinit var viewModel: LockdownSessionNfcViewModel

    @Inject
    private lateinit var toastManager: ToastManager
    private lateinit var btnLogout: TextView
    private lateinit var mainNfcLayout: RelativeLayout
    private lateinit var customLogoNfc: ImageView
    private lateinit var btnEmergencyCall: MaterialButton
    private lateinit var orDividerNfcUnlockLine1: View
    private lateinit var orDividerNfcUnlockLine2: View
    private lateinit var rootWhiteGradientNfc: RelativeLayout
    /**
     * Created in setupListeners and released in onDestroy.
     */
    private lateinit var lockdownUnlockSessionBroadcastManager: LockdownUnlockSessionBroadcastManager

    /**
     * These lazy views are looked up on first access, which has to come after setContentView, and
     * the !! throws if the layout lacks the id.
     */
    private val tvFailedAttemptMessage by lazy { findViewById<TextView>(R.id.tv_failed_attempt_message)!! }
    private val tvNfcPrompt by lazy { findViewById<TextView>(R.id.tvNfcPrompt)!! }
    private val deviceLockedFailedMsg by lazy { findViewById<TextView>(R.id.DeviceLockedFailedMsg)!! }
    private val brandLogoDeviceLocked by lazy { findViewById<ImageView>(R.id.brandLogoDeviceLocked)!! }
    private val tvDeviceLockTimer by lazy { findViewById<TextView>(R.id.tvDeviceLockTimer)!! }
    private val btnDeviceLockEmergencyCall by lazy { findViewById<MaterialButton>(R.id.btnDeviceLockEmergencyCall)!! }
    private val deviceLockedMain by lazy { findViewById<RelativeLayout>(R.id.deviceLockedMain)!! }
    private val centerContainerNfcBadgeAssociation by lazy {
        findViewById<LinearLayout>(R.id.centerContainerNfcBadgeAssociation)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lockdown_session_nfc)
        LandscapeHelper.adjustOrientationForPhone(this)

        // Must run before the ViewModelProvider line, which reads viewModelFactory.
        InjectorAccess.getInjector().injectMembers(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[LockdownSessionNfcViewModel::class.java]

        // Must come before initViews, which branches on sessionType.
        viewModel.parseSessionType(intent)
        initViews()
        observeTheme()
        setupObservers()
        setupListeners()
        setupBackPressHandler()
        // Called last, so every collector is already attached when the reader starts.
        viewModel.showNfcReader(this)
    }

    private fun initViews() {
        btnLogout = findViewById<TextView>(R.id.btnLogout)!!

        findViewById<TextView>(R.id.tvHeading)!!.apply {
            // A SESSION_SAVE session shows the ready-to-scan heading, and any other type shows the
            // unlock heading.
            text = if (viewModel.sessionType == SessionType.SESSION_SAVE) {
                getString(R.string.ready_to_scan)
            } else {
                getString(R.string.unlock_using_nfc_tag)
            }
        }

        findViewById<LinearLayout>(R.id.emergencySection)!!.apply {
            // The emergency section is hidden while saving a session and shown otherwise.
            visibility = if (viewModel.sessionType == SessionType.SESSION_SAVE) View.GONE else View.VISIBLE
        }

        // The initial colour is read synchronously from the current value of the title state and
        // falls back to a default when it cannot be parsed.
        val titleValue = ButtonColors.INSTANCE.parseColorOrDefault(viewModel.titleTextState.value)
        val nfcTapIcon = nfcIconHelper.createIconView(titleValue)
        findViewById<ViewGroup>(R.id.ivNFCIcon)!!.addView(nfcTapIcon)

        // The theme collectors use these lateinit fields, so initViews has to finish before
        // observeTheme starts.
        mainNfcLayout = findViewById<RelativeLayout>(R.id.mainNfcLayout)!!
        rootWhiteGradientNfc = findViewById<RelativeLayout>(R.id.rootWhiteGradientNfcBadgeAssociation)!!
        customLogoNfc = findViewById<ImageView>(R.id.customLogoNfcNfcBadgeAssociation)!!
        btnEmergencyCall = findViewById<MaterialButton>(R.id.btnEmergencyCall)!!
        orDividerNfcUnlockLine1 = findViewById<View>(R.id.orDividerNfcUnlockLine1)!!
        orDividerNfcUnlockLine2 = findViewById<View>(R.id.orDividerNfcUnlockLine2)!!
    }

    private fun observeTheme() {
        // This collector has no repeatOnLifecycle, so it keeps restyling while the activity is
        // stopped and ends only when lifecycleScope is cancelled at destroy. combine emits once
        // all three flows have produced a value, then again on every change.
        lifecycleScope.launch {
            combine(
                viewModel.titleTextState,
                viewModel.subtitleTextState,
                viewModel.iconBitmapState
            ) { x, y, z -> Triple(x, y, z) }
                .collectLatest { (titleColor, subtitleColor, logoBitmap) ->
                    updateBackground(titleColor, subtitleColor)
                    // This reads viewModel.titleValue rather than the collected title colour.
                    updateNfcUnlockButtonColor()
                    if (logoBitmap != null) {
                        showCustomLogo(logoBitmap)
                    } else {
                        hideCustomLogo()
                    }
                }
        }

        lifecycleScope.launch {
            // These collectors are cancelled on stop and restarted on start, and each restart
            // redelivers the current state values.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.countdownTextState.collect { tvDeviceLockTimer.text = it } }
                launch {
                    viewModel.lockedDeviceStateFlow.collect { isDeviceLocked ->
                        if (isDeviceLocked) {
                            // The locked panel and the NFC container are always opposite, so
                            // exactly one of them is visible.
                            show(deviceLockedMain)
                            hide(centerContainerNfcBadgeAssociation)
                        } else {
                            hide(deviceLockedMain)
                            show(centerContainerNfcBadgeAssociation)
                        }
                    }
                }
                launch {
                    // Each lockout value is formatted into the incorrect-attempt string by
                    // showDeviceLockFailedMessage.
                    viewModel.lockoutRemainingState.collect { seconds ->
                        showDeviceLockFailedMessage(seconds, R.string.incorrect_attempt)
                    }
                }
                launch {
                    // The logout button is shown only while NFC unlock is enabled.
                    viewModel.nfcUnlockEnabledState.collect { isEnabled ->
                        showLogoutOption(isEnabled)
                    }
                }
            }
        }
    }

    private fun setupBackPressHandler() {
        // Registering with this activity as lifecycle owner removes the callback automatically on
        // destroy.
        onBackPressedDispatcher.addCallback(this, BackPressCallback())
    }

    private fun setupListeners() {
        // Logout does not sign out here; it hands control to the view model's manual
        // authentication.
        btnLogout.setOnClickListener { viewModel.authenticateManually(this) }

        lockdownUnlockSessionBroadcastManager = LockdownUnlockSessionBroadcastManager(
            this,
            LocalBroadcastManager.getInstance(this),
            null
        )
        // Listens for a single action on the in-process LocalBroadcastManager only.
        lockdownUnlockSessionBroadcastManager.registerActions(
            listOf("net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION"))

        // Both emergency buttons do the same thing: they only refresh the lockout state.
        btnDeviceLockEmergencyCall.setOnClickListener {
            viewModel.refreshLockoutState()
        }
        btnEmergencyCall.setOnClickListener {
            viewModel.refreshLockoutState()
        }
    }

    private fun setupObservers() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // One-off commands, such as closing the screen or showing a toast, are routed
                    // to handleUiEvent.
                    viewModel.resultEvent.collect { handleUiEvent(it) }
                }
                launch {
                    // The screen finishes as soon as manual authentication is flagged.
                    viewModel.manualAuthState.collect { enabled ->
                        if (enabled) finish()
                    }
                }
                launch {
                    // A logout request from the view model starts the same manual authentication
                    // as the logout button.
                    viewModel.logoutRequestedState.collect { isRequested ->
                        if (isRequested) viewModel.authenticateManually(this@LockdownSessionNfcActivity)
                    }
                }
                launch {
                    viewModel.failedMessageState.collect { message ->
                        showFailedMessage(message)
                    }
                }
                launch {
                    // The state carries a string resource id, which is resolved here.
                    viewModel.nfcPromptState.collect { resId ->
                        tvNfcPrompt.text = getString(resId)
                    }
                }
            }
        }
    }

    /**
     * A null message hides the failure text, and anything else shows it with that text.
     */
    private fun showFailedMessage(message: String?) {
        if (message == null) {
            tvFailedAttemptMessage.visibility = View.GONE
        } else {
            tvFailedAttemptMessage.visibility = View.VISIBLE
            tvFailedAttemptMessage.text = message
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // unlockStorage also runs on every resume, so it is called again here on teardown.
        viewModel.unlockStorage()
        lockdownUnlockSessionBroadcastManager.unregisterReceiver()
    }

    override fun onResume() {
        super.onResume()

        // onResume comes after onStart, so the STARTED collectors are already running and pick up
        // whatever these refreshes emit.
        viewModel.updateFailedMessage()
        viewModel.updateNfcPrompt()
        viewModel.unlockStorage()
    }

    private fun handleUiEvent(cmd: AuthUiCommand) {
        when (cmd) {
            // The close command is matched by equality with its singleton instance.
            AuthUiCommand.AuthUiCommandCloseScreen.instance -> finish()
            is AuthUiCommand.AuthUiCommandShowToast -> {
                // The args list is spread as varargs into the format resource, so its length has
                // to match the placeholders.
                val msg = getString(cmd.resourceId, *cmd.args.toTypedArray())
                toastManager.show(msg)
            }
        }
    }

    private fun show(v: View) {
        v.visibility = View.VISIBLE
    }

    private fun hide(v: View) {
        v.visibility = View.GONE
    }

    private fun showCustomLogo(bitmap: Bitmap) {
        customLogoNfc.setImageBitmap(bitmap)
        customLogoNfc.visibility = View.VISIBLE
        val scaleType = ImageView.ScaleType.FIT_CENTER

        // The same bitmap also brands the locked panel, so both logos stay in sync.
        brandLogoDeviceLocked.setImageBitmap(bitmap)
        brandLogoDeviceLocked.visibility = View.VISIBLE
    }

    private fun hideCustomLogo() {
        customLogoNfc.visibility = View.GONE
        brandLogoDeviceLocked.visibility = View.GONE
    }

    private fun showLogoutOption(isNfcUnlockEnabled: Boolean) {
        if (isNfcUnlockEnabled) show(btnLogout) else hide(btnLogout)
    }

    private fun updateBackground(
        titleText: String,
        subtitleText: String,
    ) {
        // The subtitle colour takes precedence. If it parses, both layouts get it. Otherwise only
        // mainNfcLayout gets the title colour or its default, and rootWhiteGradientNfc keeps its
        // previous colour.
        val mainNfcBgColor = ButtonColors.INSTANCE.parseColorOrNull(subtitleText)
        if (mainNfcBgColor != null) {
            mainNfcLayout.setBackgroundColor(mainNfcBgColor)
            rootWhiteGradientNfc.setBackgroundColor(mainNfcBgColor)
        } else {
            mainNfcLayout.setBackgroundColor(ButtonColors.INSTANCE.parseColorOrDefault(titleText))
        }
    }

    private fun updateNfcUnlockButtonColor() {
        val buttonColor = viewModel.titleValue
        // One colour is shared by both emergency buttons and both divider lines.
        btnEmergencyCall.setBackgroundColor(buttonColor)
        btnDeviceLockEmergencyCall.setBackgroundColor(buttonColor)
        orDividerNfcUnlockLine1.setBackgroundColor(buttonColor)
        orDividerNfcUnlockLine2.setBackgroundColor(buttonColor)
    }

    private fun showDeviceLockFailedMessage(integer: Int?, msgResId: Int) {
        // String.format uses the default locale, and a null count is passed through as is.
        deviceLockedFailedMsg.text = String.format(resources.getString(msgResId), integer)
    }

    // Back navigation is swallowed on this screen.
    private class BackPressCallback : OnBackPressedCallback(true) {
        /**
         * Returning Unit consumes the press. The callback is enabled from construction, so back
         * does nothing on this screen.
         */
        override fun handleOnBackPressed() = Unit
    }
}
