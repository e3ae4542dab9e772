/*
 * Runs the PIN entry screen for a lockdown unlock session, where the user submits a PIN or falls
 * back to another login, logout or an emergency action. In onCreate, member injection comes first,
 * then the view model is built from the injected factory, the intent is handed to it, listeners
 * are wired and coroutine observers are started. The helper observer classes are given this
 * activity and drive the screen through its internal views and methods such as updateButtons,
 * showFailedMessage and observeTheme. A local broadcast receiver and onResume both make the view
 * model refresh its prompt text and its failed-attempt handling.
 */
package net.quaritor.mobicontrol.lockdown.auth

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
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
import app.lockdown.DirectoryType
import app.lockdown.PinEntryMode
import com.google.android.material.button.MaterialButton
import com.google.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import lockdown.auth.ButtonColors
import lockdown.auth.AuthProgressDialogHelper
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.ui.R
import net.quaritor.mobicontrol.ui.core.LandscapeHelper
import net.quaritor.mobicontrol.ui.views.PinEntryView
import toast.ToastManager

class LockdownDeviceSessionPinActivity : AppCompatActivity() {

    /**
     * Internal so the observer helpers can reach it; it is assigned in onCreate only after
     * injection, because the factory it needs comes from injection.
     */
    internal lateinit var viewModel: LockdownDeviceSessionPinViewModel

    /**
     * Created in initBroadcastManager during setupListeners, and released in onDestroy.
     */
    private lateinit var broadcastManager : LockdownUnlockSessionBroadcastManager

    /**
     * Filled in by injectMembers in onCreate, which must run before the ViewModelProvider call
     * that uses it.
     */
    @Inject
    private lateinit var viewModelFactory: LockdownDeviceSessionPinViewModel.Factory

    @Inject
    private lateinit var toastManager: ToastManager

    @Inject
    internal lateinit var lockdownAuthProgressDialogHelper: AuthProgressDialogHelper

    /**
     * Each view is looked up on first access, so none may be touched before setContentView; the !!
     * throws if the layout lacks the id.
     */
    internal val btnSubmit: ImageButton by lazy { findViewById<ImageButton>(R.id.btnSubmit)!! }
    private val btnForgotPin: MaterialButton by lazy { findViewById<MaterialButton>(R.id.btnForgotPin)!! }
    private val btnEmergencyCall: MaterialButton by lazy { findViewById<MaterialButton>(R.id.btnEmergencyCall)!! }
    private val btnDeviceLockEmergencyCall: MaterialButton by lazy { findViewById<MaterialButton>(R.id.btnDeviceLockEmergencyCall)!! }

    internal val deviceLockedMain: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.deviceLockedMain)!! }
    private val backgroundRoot: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.main)!! }
    private val rootBgView: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.rootBgView)!! }
    private val dividerView: View by lazy { findViewById<View>(R.id.dividerView)!! }

    internal val pinMainLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.pinMainLayout)!! }
    internal val pinEntryView: PinEntryView by lazy { findViewById<PinEntryView>(R.id.pinView)!! }
    internal val enterPin: TextView by lazy { findViewById<TextView>(R.id.tvEnterPinHeading)!! }
    internal val tvDeviceLockTimer: TextView by lazy { findViewById<TextView>(R.id.tvDeviceLockTimer)!! }

    private val brandLogoDeviceLocked: ImageView by lazy { findViewById<ImageView>(R.id.brandLogoDeviceLocked)!! }
    private val brandLogo: ImageView by lazy { findViewById<ImageView>(R.id.brand_logo)!! }
    private val tvFailedAttemptMessage: TextView by lazy { findViewById<TextView>(R.id.tv_failed_attempt_message)!! }
    private val tvLogout: TextView by lazy { findViewById<TextView>(R.id.tvLogout)!! }
    private val deviceLockedFailedMsg: TextView by lazy { findViewById<TextView>(R.id.DeviceLockedFailedMsg)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lockdown_device_session_pin)
        LandscapeHelper.adjustOrientationForPhone(this)
        // Must come before the view model line, which reads the injected factory.
        InjectorAccess.getInjector().injectMembers(this)

        // ViewModelProvider returns the same view model for this activity across configuration
        // changes, so state survives rotation.
        viewModel = ViewModelProvider(this, viewModelFactory).get(LockdownDeviceSessionPinViewModel::class.java)
        // Runs after the view model exists because the dot container is coloured with the view
        // model's base color.
        initViews()

        // The intent is handed over before any listener or observer can call into the view model.
        viewModel.initData(intent)
        setupListeners()
        setupObservers()
        updateAuthenticatingDialogStateObserver()
        updateLockDeviceScreenObserver()
        observeButtonsState()
    }

    private fun initViews() {
        val dotsContainer = findViewById<LinearLayout>(R.id.pin_dots_container)
        pinEntryView.setDotContainer(dotsContainer!!, viewModel.getBaseColor())
    }

    private fun handleBackPress() {
        // The callback is enabled from the start and tied to this activity's lifecycle, so Back is
        // passed to the view model rather than closing the screen directly.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    viewModel.handleBackPress()
                }
            }
        )
    }

    private fun initBroadcastManager(){
        // The receiver callback forwards only the action string to handleOnReceive.
        broadcastManager = LockdownUnlockSessionBroadcastManager(this,LocalBroadcastManager.getInstance(this)
        ) { action ->
            handleOnReceive(action)
        }

        broadcastManager.registerActions(
            listOf(
                "net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION",
                "net.quaritor.mobicontrol.action.LOCKDOWN_REFRESH_UNLOCK_SESSION_ACTION"
            )
        )
    }

    // Only the refresh action is handled here; other registered actions are ignored
    private fun handleOnReceive(action: String){
        when(action){
            "net.quaritor.mobicontrol.action.LOCKDOWN_REFRESH_UNLOCK_SESSION_ACTION" -> {
                // Same refresh pair that onResume runs, so a refresh broadcast re-evaluates the
                // screen as a return to it does.
                viewModel.updateEnterText()
                viewModel.failedUnlockAttemptExhaustAction()
            }
        }
    }

    private fun setupListeners(){
        handleBackPress()
        btnSubmit.setOnClickListener {
            // Submits whatever the entry view currently holds.
            viewModel.confirmAndSubmitPin(pinEntryView.pin)
        }
        btnForgotPin.setOnClickListener {
            viewModel.startFallbackLogin(this)
        }
        btnEmergencyCall.setOnClickListener {
            // Both emergency buttons trigger the same view model call.
            viewModel.resetSessionPin()
        }
        btnDeviceLockEmergencyCall.setOnClickListener {
            viewModel.resetSessionPin()
        }
        tvLogout.setOnClickListener{
            viewModel.startFallback(this)
        }
        // Every change in the entered PIN goes to the view model for a length check.
        pinEntryView.setOnPinChangedListener {
            viewModel.validatePinLength(it)
        }

        // The receiver is registered last, after all click handlers are set.
        initBroadcastManager()
    }

    private fun setupObservers() {
        lifecycleScope.launch {
            // The block is cancelled when the activity drops below STARTED and launched again when
            // it restarts, so collection pauses while the screen is in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                setupPinScreen(this)
            }
        }
    }

    internal fun handlePinSetResult(status: AuthStatus) {
        // Only a failure produces a toast, using its string resource; success and any other status
        // produce no message.
        val message =
            when (status) {
                is AuthStatus.AuthStatusSuccess -> null
                is AuthStatus.AuthStatusFailure -> getString(status.messageId)
                else -> null
            }
        message?.let { msg ->
            toastManager.showToast(msg)
        }
        // Only success closes the screen; a failure leaves it open for another attempt.
        if (status is AuthStatus.AuthStatusSuccess) {
            finish()
        }
    }

    internal fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    internal fun hide(view: View) {
        // GONE also removes the view from layout, so neighbouring views reflow into its space.
        view.visibility = View.GONE
    }

    private fun updateLockDeviceScreenObserver(){
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED){
                // A new observer is created each time the STARTED block starts again.
                LockedStateObserver(this@LockdownDeviceSessionPinActivity).invoke(this)
            }
        }
    }

    private fun updateAuthenticatingDialogStateObserver() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AuthenticatingStateObserver(this@LockdownDeviceSessionPinActivity).invoke(this)
            }
        }
    }

    private fun observeButtonsState(){
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED){
                ButtonsStateObserver(this@LockdownDeviceSessionPinActivity).observe()
            }
        }
    }

    private fun showEmergencyOnly() {
        hide(btnForgotPin)
        show(btnEmergencyCall)
        hide(dividerView)
    }

    private fun showForgotPinOnly() {
        show(btnForgotPin)
        hide(btnEmergencyCall)
        hide(dividerView)
    }

    private fun showAll() {
        show(btnForgotPin)
        show(btnEmergencyCall)
        show(dividerView)
    }

    /**
     * Chooses the visible buttons: session PIN active with MS_AUTHENTICATOR shows only emergency;
     * active with any other type, including null, shows both plus the divider; inactive with
     * PIN_ENTER_NFC_VALIDATE shows only forgot PIN; inactive otherwise, including null, shows only
     * emergency. The device-lock emergency button is recoloured here, but its visibility is left
     * as it is.
     */
    internal fun updateButtons(directoryType: DirectoryType?,pinEntryMode:PinEntryMode?) {
        val base = viewModel.getBaseColorInt()
        listOf(btnEmergencyCall, btnForgotPin,btnDeviceLockEmergencyCall).forEach { it.setBackgroundColor(base) }

        if (viewModel.isSessionPinActive()) {
            if (directoryType == DirectoryType.MS_AUTHENTICATOR) {
                showEmergencyOnly()
            } else {
                showAll()
            }
        } else {
            if (pinEntryMode == PinEntryMode.PIN_ENTER_NFC_VALIDATE) {
                showForgotPinOnly()
            } else {
                showEmergencyOnly()
            }
        }
    }

    internal fun showFailedMessage(message:String?){
        // A null message hides the text view; any other message shows it with that text.
        if (message == null){
            hide(tvFailedAttemptMessage)
        }else{
            show(tvFailedAttemptMessage)
            tvFailedAttemptMessage.text = message
        }
    }

    internal fun showDeviceLockFailedMessage(timer: Int?,resId:Int) {
        val text = resources.getString(resId)
        // The resource string is used as a format pattern with the timer as its only argument.
        deviceLockedFailedMsg.text = text.format(timer)
    }

    internal fun showLogoutOption(isEnabled: Boolean){
        if (isEnabled){
            show(tvLogout)
        }else{
            hide(tvLogout)
        }
    }

    internal suspend fun observeTheme(){
        // combine emits nothing until each of the three flows has emitted once, then emits on any
        // change using the latest value of each; collectLatest drops an unfinished update when a
        // newer state arrives.
        combine(
            viewModel.getBaseColorFlow(),
            viewModel.getBgColorFlow(),
            viewModel.getLogoFlow()
        ) { baseColor, bgColor, logo ->
            LockdownDeviceSessionPinViewModel.ThemeState(baseColor, bgColor, logo)
        }.collectLatest { state ->
            updateBackground(state.baseColor, state.bgColor!!)
            // The !! on bgColor throws if the background color flow emits null.
            updateBrandLogo(state.logo)
        }
    }

    private fun updateBrandLogo(bitmap: Bitmap?) {
        // Without a logo, both logo views are hidden so that neither shows a stale image.
        if (bitmap == null) {
            hide(brandLogo)
            hide(brandLogoDeviceLocked)
            return
        }

        show(brandLogo)
        show(brandLogoDeviceLocked)

        brandLogo.setImageBitmap(bitmap)
        brandLogo.scaleType = ImageView.ScaleType.FIT_CENTER

        brandLogoDeviceLocked.setImageBitmap(bitmap)
        brandLogoDeviceLocked.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    // A valid background color paints both roots; otherwise only the main root gets the base color
    private fun updateBackground(baseColor:String, bgColor: String) {
        val bg = ButtonColors.INSTANCE.parseColorOrNull(bgColor)
        if (bg != null) {
            backgroundRoot.setBackgroundColor(bg)
            rootBgView.setBackgroundColor(bg)
        } else {
            backgroundRoot.setBackgroundColor(ButtonColors.INSTANCE.parseColorOrDefault(baseColor))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The session PIN status is reset before the receiver is released.
        viewModel.resetSessionPinStatus()
        broadcastManager.unregisterReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground clears the session PIN status and re-runs the same refresh
        // as the broadcast handler.
        viewModel.resetSessionPinStatus()
        viewModel.updateEnterText()
        viewModel.failedUnlockAttemptExhaustAction()
    }

}
