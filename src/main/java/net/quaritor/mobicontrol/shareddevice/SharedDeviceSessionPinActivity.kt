/*
 * Runs a locked-down screen where a shared-device user creates a session PIN by entering it twice
 * with on-screen buttons. The screen pins itself in lock task mode with the navigation bar hidden.
 * A timer started in onCreateInternal logs the device out if no PIN is set within the timeout. A
 * PIN that matches and passes the simplicity checks resets the passcode, posts a SESSION_AUTH_SET
 * notification and clears the stored logout reason. The logout button, the timer, a local
 * broadcast and a successful PIN all leave through stopLockTaskAndFinishActivity, which returns to
 * the main screen.
 */
package net.quaritor.mobicontrol.shareddevice

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.catalog.provider.CatalogSource
import app.util2.KeyValueStore
import comm.messages.NotificationSender
import comm.messages.NotifyType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter
import net.quaritor.mobicontrol.auth.ResetPassCodeService
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.shareddevice.SharedDeviceLogoutHelper.LogoutReason.PIN_PAGE_RESTART
import net.quaritor.mobicontrol.shareddevice.SharedDeviceLogoutHelper.LogoutReason.PIN_PAGE_TIMEOUT
import net.quaritor.mobicontrol.shareddevice.SharedDeviceLogoutHelper.LogoutReason.USER_LOGOUT
import net.quaritor.mobicontrol.ui.BaseFragmentActivity
import net.quaritor.mobicontrol.ui.UiNavigator
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import stringutil.isAlphaNumeric
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SharedDeviceSessionPinActivity : BaseFragmentActivity() {

    @Inject
    private lateinit var sharedDeviceSettingsStorage: SharedDeviceSettings

    @Inject
    private lateinit var localBroadcastManager: LocalBroadcastManager

    @Inject
    private lateinit var resetPassCodeService: ResetPassCodeService

    @Inject
    private lateinit var uiNavigator: UiNavigator

    @Inject
    private lateinit var coroutineScope: CoroutineScope

    @Inject
    private lateinit var commNotifyMsgSender: NotificationSender

    @Inject
    private lateinit var sharedDeviceLogoutHelper: SharedDeviceLogoutHelper

    @Inject
    private lateinit var dispatcherProvider: CatalogSource

    /**
     * The PIN being typed; handleButtonClick copies it into pinDisplayEditText after every button
     * press.
     */
    private lateinit var pinDisplayEditText: EditText
    private lateinit var createPinText: TextView
    private lateinit var textCreatePin : String
    private val currentPin = StringBuilder()
    /**
     * The first entry, kept while isConfirmationMode is true so the second entry can be compared
     * against it.
     */
    private lateinit var devicePin: String

    private var pinLength: Int = 0
    private var isConfirmationMode: Boolean = false
    /**
     * The pending timeout coroutine; it is cancelled when the activity finishes or is destroyed,
     * so a late timeout cannot log out a user who already set a PIN.
     */
    private var job: Job? = null;



    /**
     * Lets other components close this screen by sending the local broadcast registered in
     * registerBroadcastReceiver.
     */
    private val removeActivityReceiver: BroadcastReceiverWrapper = object : BroadcastReceiverWrapper() {
        override fun onProcess(context: Context, intent: Intent) {
            stopLockTaskAndFinishActivity()
        }
    }

    /**
     * Uses the stored logo file when the path is non-empty and decodes to a bitmap; an empty path
     * or a failed decode falls back to the bundled logo. The stored path must not be null.
     */
    private fun addBrandLogoImage() {
        val logoImagePath: String = sharedDeviceSettingsStorage.getLogoPath()!!
        var logoImage: Drawable? = null
        if (logoImagePath.isNotEmpty()) {
            val bitmap = BitmapFactory.decodeFile(logoImagePath)
            bitmap?.let { logoImage = BitmapDrawable(resources, it) }
        }
        if (logoImage == null) {
            val vectorDrawableCompat = ResourcesCompat.getDrawable(resources, R.drawable.mobicontrollogo_vertical, theme)
            logoImage = vectorDrawableCompat
        }
        val companyLogo = findViewById<ImageView>(R.id.company_logo)!!
        companyLogo.setImageDrawable(logoImage)
    }


    /**
     * Chooses the action from the button's label. Alphanumeric labels add a character, and the
     * backspace and OK labels edit or submit. Any other label changes nothing, but the display is
     * still refreshed.
     */
    fun handleButtonClick(view: View) {
        if (view is Button) {
            val buttonText = view.text.toString()
            when {
                // Add the pressed character to the PIN
                buttonText.isAlphaNumeric() -> addToPin(buttonText)
                // Remove last character from PIN
                buttonText == getString(R.string.str_btn_backspace) -> onBackspaceClick()
                // Confirm the PIN
                buttonText == getString(R.string.str_btn_ok) -> onConfirmationClick()
            }
            // Update display
            pinDisplayEditText.setText(currentPin)
        }
    }

    private fun addToPin(value: String) {
        // Presses after the PIN reaches pinLength are ignored. With pinLength 4, a fifth digit is
        // dropped.
        if (currentPin.length < pinLength) {
            currentPin.append(value)
        }
    }

    private fun onBackspaceClick() {
        if (currentPin.isNotEmpty()) {
            currentPin.deleteCharAt(currentPin.length - 1)
        }
    }

    /**
     * The PIN is set in two steps. The first full entry is saved in devicePin and the prompt
     * changes to confirmation. The second full entry is validated against the saved one.
     */
    private fun onConfirmationClick() {
        if (currentPin.length != pinLength) {
            val stringUnspecifiedPinLength = resources.getString(R.string.str_unspecified_pin_length)
            showToast(stringUnspecifiedPinLength)
            showAnimation(pinDisplayEditText)
            return
        }
        if (!isConfirmationMode) {
            isConfirmationMode = true
            devicePin = currentPin.toString()
            createPinText.text = resources.getString(R.string.str_confirm_pin_text)
            clearPin()
        } else {
            val pin = currentPin.toString()
            // When the PIN is accepted, the passcode is reset first, then the notification is
            // sent, then the PIN_PAGE_RESTART reason set in onCreateInternal is cleared, and only
            // then does the screen close.
            if (isValidPin(pin, devicePin)) {
                resetPassCodeService.resetPassCode(pin)
                commNotifyMsgSender.postNotification(NotifyType.SESSION_AUTH_SET, KeyValueStore());
                sharedDeviceSettingsStorage.clearLogoutReason()
                stopLockTaskAndFinishActivity()
            }
        }
    }
    private fun onLogOutClick() {
        sharedDeviceLogoutHelper.logoutSharedDevice(USER_LOGOUT)
        stopLockTaskAndFinishActivity()
    }
    /**
     * isValid turns true only in the else branch. Every rejection goes through handleIncorrectPin,
     * which sends the user back to the first entry.
     */
    private fun isValidPin(key1: String?, key2: String?): Boolean {
        var isValid = false
        Preconditions.actIfNotNull(key1, key2) { pin1, pin2 ->
            when {
                pin1 != pin2 -> {
                    val stringMismatchPin = resources.getString(R.string.str_mismatch_pin)
                    handleIncorrectPin(stringMismatchPin)
                }
                isSimplePin(pin1) -> {
                    val stringSimplePin = resources.getString(R.string.str_simple_pin)
                    handleIncorrectPin(stringSimplePin)
                }
                hasSequentialPattern(pin1) -> {
                    val stringSequential = resources.getString(R.string.str_sequential_pin)
                    handleIncorrectPin(stringSequential)
                }
                else -> isValid = true
            }
        }
        return isValid
    }

    /**
     * True when every character is the same. For example, "1111" gives a set of size 1.
     */
    private fun isSimplePin(pin: String): Boolean {
        return pin.toSet().size == 1
    }

    /**
     * True when each neighbouring pair differs by exactly one character code, up or down. So
     * "1234", "4321" and even "1212" are rejected. A one-character string has no pairs and counts
     * as sequential, but isSimplePin rejects it first.
     */
    private fun hasSequentialPattern(input: String): Boolean {
        return (0 until input.length - 1).all { i ->
          val current = input[i].code
          val next = input[i + 1].code
            next == current + 1 || next == current - 1
        }
    }

    private fun handleIncorrectPin(message: String) {
        retryPin()
        showToast(message)
    }

    /**
     * Resets to creation mode, so the user must enter the PIN twice again. The original prompt
     * text comes back and the next entry overwrites devicePin.
     */
    private fun retryPin() {
        showAnimation(pinDisplayEditText, createPinText)
        clearPin()
        createPinText.text = textCreatePin;
        isConfirmationMode = false
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun clearPin() {
        currentPin.clear()
    }

    private fun showAnimation(vararg views: View) {
        val shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation)
        for (view in views) {
            view.startAnimation(shakeAnimation)
        }
    }

    /**
     * The timeout is started before lock task mode. After AGENT_TIMEOUT it logs out with
     * PIN_PAGE_TIMEOUT and finishes. Lock task needs this package to be allowed through the device
     * admin component first. A SecurityException or other runtime failure is only logged, and the
     * screen stays open without being pinned.
     */
    private fun startLockTaskOnUiThread() {
        val deviceAdmin = ComponentName(this,DeviceAdminAdapter::class.java)
        val serviceDpm = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        job = coroutineScope.launch {
            delay(AGENT_TIMEOUT)
                sharedDeviceLogoutHelper.logoutSharedDevice(PIN_PAGE_TIMEOUT)
                stopLockTaskAndFinishActivity()
                LOGGER.debug("Closing the shared device pin page due to timeout")
            }
        runOnUiThread {
            try {
                serviceDpm.setLockTaskPackages(deviceAdmin, arrayOf(packageName))
                startLockTask()
                hideNavigationButton();
            } catch (e: SecurityException) {
                LOGGER.error("SecurityException", e)
            } catch (e: java.lang.RuntimeException) {
                LOGGER.error("Failed to Startlocktask", e)
            }
        }
    }

    private fun hideNavigationButton() {
        val decorView: View = window.decorView
        // Immersive mode keeps the navigation bar hidden until the user swipes from the edge.
        // stopLockTaskAndFinishActivity clears these flags again.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    override fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreateInternal(savedInstanceState)
        // The @Inject fields must be filled before any of them is used below.
        InjectorAccess.getInjector().injectMembers(this)

        // Replaces the injected scope with one built on the dispatcher from fallbackCatalog; the
        // timeout coroutine runs on this scope.
        coroutineScope = CoroutineScope(dispatcherProvider.fallbackCatalog())

        setContentView(R.layout.activity_create_session_pin)
        // Stays stored as the logout reason until a PIN is accepted, which clears it.
        sharedDeviceSettingsStorage.setLogoutReason(PIN_PAGE_RESTART.getReason())
        pinDisplayEditText = findViewById(R.id.pinDisplayEditText)!!
        createPinText = findViewById(R.id.pinInfoTextView)!!

        val logOutButton = findViewById<Button>(R.id.cs_logout_btn)!!
        logOutButton.setOnClickListener{
            onLogOutClick()
        }

        val username = findViewById<TextView>(R.id.userNameTextView)!!
        username.text = sharedDeviceSettingsStorage.getUserName();

        // Must be read before the prompt is formatted, and before any input, because addToPin and
        // onConfirmationClick compare against it.
        pinLength = sharedDeviceSettingsStorage.getSessionPinLength()
        textCreatePin = resources.getString(R.string.str_create_pin_text, pinLength)
        createPinText.text = textCreatePin
        addBrandLogoImage()
        registerBroadcastReceiver()
        startLockTaskOnUiThread();
    }

    /**
     * Cancels the timer and unregisters the receiver. An IllegalArgumentException from an
     * unregistered receiver is logged rather than thrown, so super.onDestroy still runs.
     */
    override fun onDestroy() {
        job?.cancel()
        try {
            localBroadcastManager.unregisterReceiver(removeActivityReceiver)
        } catch (e: IllegalArgumentException) {
            LOGGER.error("Receiver not registered", e)
        }
        super.onDestroy()
    }
    /**
     * Can be called from the timeout coroutine and the broadcast receiver, so the work is posted
     * to the UI thread. The finally block cancels the timer, opens the main screen and finishes
     * even when stopLockTask throws.
     */
    private fun stopLockTaskAndFinishActivity() {

        LOGGER.debug("FinishActivity is called")
        runOnUiThread {
            try {
                stopLockTask() // Stop Lock Task
                val decorView: View = window.decorView
                decorView.systemUiVisibility = 0
            } catch (e: java.lang.Exception) {
                LOGGER.error("Failed to Stoplocktask", e)
            } finally {
                job?.cancel()
                uiNavigator.startScreen(UiNavigator.Screen.MAIN)
                finish()
            }
        }

    }
    private fun registerBroadcastReceiver() {
        // Only this action closes the screen through removeActivityReceiver.
        localBroadcastManager.registerReceiver(removeActivityReceiver, IntentFilter("net.quaritor.mobicontrol.ACTION_REMOVE_PIN_ACTIVITY"))
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(SharedDeviceSessionPinActivity::class.java)
        /**
         * 160 seconds, which is 160000 ms, given to delay as milliseconds.
         */
        private val AGENT_TIMEOUT = TimeUnit.SECONDS.toMillis(160);

    }
}
