/*
 * Gives full-screen activities a shared setup and exit path. onCreate forces light mode, hides the
 * system bars by the method that fits the API level, injects the message bus and overlay, lets the
 * window show over the lock screen, and subscribes to the device inactivity config change
 * destination. Only after all of that does it call the subclass's onActivityCreated. Touches,
 * leave hints and back presses all lead to registerUserActivity, which logs and shows the overlay,
 * and subclasses may extend it. A bus message for that destination finishes the activity, and
 * onDestroy removes the listener.
 */
package net.quaritor.mobicontrol.tordaria.ui

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.WindowCompat
import messagebus.Message
import app.messagebus.MessageBus
import app.messagebus.MessageReceiver
import com.google.inject.Inject
import tordaria.InactivityOverlay
import net.quaritor.mobicontrol.InjectorAccess
import org.slf4j.LoggerFactory

abstract class BaseTordaRiaActivity : AppCompatActivity(), MessageReceiver {

    companion object {
        /**
         * These strings are the action values passed to registerUserActivity, so overrides can
         * tell which event caused the call.
         */
        const val USER_INTERACTION = "user_interaction"
        const val USER_INTERACTION_BACK_PRESSED = "back_pressed"
        const val USER_LEAVE_HINT = "user_leave_hint"
        private val LOGGER = LoggerFactory.getLogger(BaseTordaRiaActivity::class.java)
    }

    /**
     * Both injected fields are set by injectMembers in onCreate. Reading either one earlier
     * throws, because it is lateinit.
     */
    @Inject
    private lateinit var messageBus: MessageBus

    @Inject
    private lateinit var overlayManager: InactivityOverlay

    abstract val activityLayout: Int

    /**
     * Subclass hook, run as the last step of onCreate, so the injected fields, the content view
     * and the bus listener are all ready by then.
     */
    abstract fun onActivityCreated(savedInstanceState: Bundle?)

    private fun disallowNightMode() {
        // This sets the process-wide default, so it applies to every AppCompat activity, not just
        // this one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    private fun hideOverlay() {
        overlayManager.hide()
    }

    /**
     * Function to hide system bars like Home bar, Navigation bar, status bar
     * below Android 11. Steps Followed to hide :
     *
     * 1.SYSTEM_UI_FLAG_LOW_PROFILE –> dims the system bars
     *
     * 2.SYSTEM_UI_FLAG_IMMERSIVE_STICKY –> Use this flag with a SYSTEM_UI_FLAG_IMMERSIVE flag
     * and it will continue hiding the system bars
     *
     * 3.SYSTEM_UI_FLAG_IMMERSIVE –> allows user to interact with your app
     *
     * 4. SYSTEM_UI_FLAG_HIDE_NAVIGATION –> It hides navigation bar and home bar but if user performs
     * certain action then it appears back
     *
     * 5.SYSTEM_UI_FLAG_FULLSCREEN –> hides status bar
     */
    private fun hideSystemBars() {
        // On API 30 and above this branch does nothing, and hideSystemBarsRAndAbove hides the bars
        // after the content view exists. The flags are ORed into the current value, so bits
        // already set are kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.decorView.apply {
                systemUiVisibility = (systemUiVisibility
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
    }

    private fun hideSystemBarsRAndAbove() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Lets content draw edge to edge behind the bars; the ?. calls skip the hide when the
            // window or its controller is null.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window?.insetsController?.hide(WindowInsets.Type.systemBars())
        }
    }

    private fun registerMessageListener() {
        LOGGER.info(
            "Registering {} as listener for {}...",
            this::class.java.name,
            "net.quaritor.mobicontrol.DEVICE_INACTIVITY_CONFIG_CHANGE"
        )
        // This destination string must match the one in onDestroy and receive. Otherwise the
        // listener is never removed, or its messages are ignored.
        messageBus.registerListener(
            "net.quaritor.mobicontrol.DEVICE_INACTIVITY_CONFIG_CHANGE",
            this
        )
    }

    private fun setShowActivityWhenLocked() {
        // From API 27 the activity-level calls replace the window flag. requestDismissKeyguard is
        // given no callback for the outcome. Older devices only get the show-when-locked flag,
        // without turning the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {

            @Suppress("deprecation")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
    }

    fun finishSelf() {
        // Stops finish from running twice, for example when a bus message and a user interaction
        // both arrive while the activity is already finishing.
        if (!isFinishing) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        disallowNightMode()
        hideSystemBars()
        // Must come before hideOverlay, which reads the lateinit overlayManager.
        InjectorAccess.getInjector().injectMembers(this)
        hideOverlay()
        super.onCreate(savedInstanceState)
        setContentView(activityLayout)
        setShowActivityWhenLocked()
        hideSystemBarsRAndAbove()
        registerMessageListener()
        LOGGER.info("Base activity function calls completed...")
        // An enabled callback replaces the default back handling, so back does not finish the
        // activity here. It only reports the press.
        onBackPressedDispatcher.addCallback(this, true, {
            registerUserActivity(USER_INTERACTION_BACK_PRESSED)
        })
        onActivityCreated(savedInstanceState)
    }

    override fun onDestroy() {
        messageBus.unregisterListener(
            "net.quaritor.mobicontrol.DEVICE_INACTIVITY_CONFIG_CHANGE",
            this
        )
        super.onDestroy()
    }

    public override fun onUserInteraction() {
        super.onUserInteraction()
        registerUserActivity(USER_INTERACTION)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        registerUserActivity(USER_LEAVE_HINT)
    }

    override fun receive(message: Message?) {
        // A null message or any other destination is ignored, because the == true check turns a
        // null result into false.
        if (message?.isSameDestination("net.quaritor.mobicontrol.DEVICE_INACTIVITY_CONFIG_CHANGE") == true) {
            LOGGER.info("Ending Device inactivity")
            finishSelf()
        }
    }

    /**
     * The base version only shows the overlay. TordaRiaActivity extends it to end the inactivity
     * and finish.
     */
    public open fun registerUserActivity(action: String?) {
        LOGGER.info("User action detected {}", action)
        showOverlay()
    }

    fun showOverlay() {
        overlayManager.show()
    }
}
