/*
 * Hosts the kiosk home screen: a web view that shows generated lockdown HTML, plus a splash view
 * and a snap waiting view for while the platform service or snap lockdown is not ready. onCreate
 * builds the UI, then injects members at once or, when no injector exists yet, shows the splash,
 * starts the application's lockdown manager and injects asynchronously; setupKiosk then wires the
 * web view controller and message listener and refreshes the page. membersAreInjectedFlow gates
 * work that needs injected fields, and coroutineScope carries background jobs until onDestroy
 * cancels it. On packages whose name ends with AFW_AGENT_POSTFIX the activity starts lock task
 * itself and holds back auto-launch and refreshes until the task is locked. Key events, an upward
 * fling from the bottom edge and a local broadcast open the admin popup, while message-bus actions
 * drive refreshes, auto-launch and the speed lockdown floating button.
 */
package net.quaritor.mobicontrol.lockdown.kiosk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.InflateException
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.inject.Inject
import com.google.inject.Injector
import app.catalog.provider.CatalogSource
import app.util3.BooleanKt.isFalse
import app.util3.isInLockTaskMode
import app.util3.BooleanKt.isTrue
import wifi.toggle.ToggleManager
import geometry.DisplaySize
import geometry.Point2
import app.lockdown3.HomeIntents
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import app.util2.KeyguardUtils
import kioskmessages.KioskMessagesHandler
import app.kiosk.DialogController
import app.kiosk.HttpAuthDialog
import app.kiosk.KioskSplashConfigPrefs
import app.kiosk.LockdownPolicy
import app.kiosk.ResourceInterceptor
import app.kiosk.UrlDispatcher
import kiosklauncher.KioskLauncherException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import lockdown.auth.LockdownNavigator
import lockdown.LockdownController4
import lockdown.LockdownScreenPresenter
import lockdown.LockdownStateChecker
import lockdown.LockdownStatus
import lockdown.StartStoppable
import garvanix.TrimLevelLogger
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.MessageReceiver
import net.quaritor.mobicontrol.BaseApplication
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.admin.AdminModeManager
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.KioskForegroundActivitiesTrackerHandler
import net.quaritor.mobicontrol.auth.AfwAuthPasswordExpiredManager
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper
import net.quaritor.mobicontrol.core.ui.R
import net.quaritor.mobicontrol.lockdown.AutoLaunchManager
import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager
import net.quaritor.mobicontrol.ui.TouchableWebView
import notificationfilter.NotificationFilterHelper
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.pending.PendingActionManager
import app.shareddevice.SharedDeviceNavigator
import snaplockdown.SnapLockdownManager
import app.debugreport.PocWatermark
import webview.BaseWebViewClient
import webview.WebViewManager

/**
 * Also serves as the TouchPositionHandler delegate of the kiosk floating button; its position
 * lives in the companion layoutParams margins, which all instances share.
 */
class KioskActivity :
    Activity(),
    TouchPositionHandler {
    /**
     * isActive() gates every visibility change made by showWebView, showNeitherView and
     * showSnapWaitingView; label supplies the splash progress text while it is inactive.
     */
    @Inject
    private lateinit var platformServiceStatusManager: LockdownStatus

    /**
     * Still null when onCreate checks it before injection; later used to hide the lockdown screen
     * on a stop_restriction event.
     */
    @JvmField
    @Inject
    internal var lockTaskLauncher: LockdownScreenPresenter? = null

    /**
     * showPopup checks isInitialized on this field so a popup request before injection shows a
     * toast instead of failing.
     */
    @Inject
    lateinit var kioskAdminDialogPresenter: DialogController

    @Inject
    private lateinit var dispatcherProvider: CatalogSource

    @Inject
    private lateinit var lockdownStorage: LockdownSettingsStore

    /**
     * The nullable injected fields below stay null until injection runs; performAutoLaunch,
     * registerForBroadcastEvents and others treat null as "not injected yet" and skip their work.
     */
    @Inject
    private var localBroadcastManager: LocalBroadcastManager? = null

    @Inject
    private var adminModeManager: AdminModeManager? = null

    /**
     * Set by triggerAutoLaunch when the screen is unlocked before the platform service is active,
     * and consumed by the PLATFORM_SERVICE_READY message, which then runs performAutoLaunch once;
     * volatile so the write and the read see the same value across threads.
     */
    @Volatile
    private var isAutoLaunchPending = false

    @Inject
    private var autoLaunchManager: AutoLaunchManager? = null

    @Inject
    private var singleAppModeService: LockdownStateChecker? = null

    @Inject
    private var snapLockdownManager: SnapLockdownManager? = null

    @Inject
    private var sharedDeviceManager: SharedDeviceManager? = null

    @Inject
    private var lockdownAuthActivityUiHelper: LockdownNavigator? = null

    @Inject
    private var kioskModePresentation: LockdownPolicy? = null

    @Inject
    private var foregroundActivitiesTrackerHandler: KioskForegroundActivitiesTrackerHandler? = null

    @Inject
    private lateinit var afwAuthPasswordExpiredManager: AfwAuthPasswordExpiredManager

    @Inject
    private lateinit var messageBus: MessageBus

    @Inject
    private lateinit var pendingActionManager: PendingActionManager

    @Inject
    private lateinit var navigationListener: UrlDispatcher

    @Inject
    private lateinit var templateService: LockdownHtmlProvider

    @Inject
    private lateinit var kioskWebViewFactory: KioskControllerFactory

    @Inject
    private lateinit var sharedDeviceActivityUiHelper: SharedDeviceNavigator

    @Inject
    private lateinit var webViewManager: WebViewManager

    @Inject
    private var kioskMessagesHandler: KioskMessagesHandler? = null

    @Inject
    private lateinit var webResourceRequestInterceptor: ResourceInterceptor

    @Inject
    private lateinit var notificationFilterHelper: NotificationFilterHelper

    @Inject
    private lateinit var toggleRouter: ToggleManager

    @Inject
    lateinit var watermarkManager: PocWatermark

    lateinit var frameLayout: FrameLayout

    /**
     * Built without a dispatcher and with a SupervisorJob, so one failing child job does not
     * cancel the others; onDestroy cancels it, which also makes the async injector callback skip
     * setup for a destroyed instance.
     */
    var coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob())
    /**
     * The pending wait-for-lock-task refresh; kept so a newer intent or a newer job can cancel it
     * before it refreshes.
     */
    private var refreshKioskJob: Job? = null
    /**
     * Flips to true exactly once, right after injectMembers; coroutines wait on it with first { it
     * } before touching injected fields.
     */
    private val membersAreInjectedFlow = MutableStateFlow(false)
    /**
     * Saved from onReceivedHttpAuthRequest so onCreateDialog can hand it to the auth dialog.
     */
    private var authHandler: HttpAuthHandler? = null
    /**
     * Null in the fallback UI; dispatchTouchEvent and loadStandardUi use that null to tell the two
     * layouts apart.
     */
    private var lockdownWebView: TouchableWebView? = null
    /**
     * Created in setupKiosk; while null, refreshKiosk, refreshWebView and loadUrl do nothing.
     */
    private var kioskWebView: KioskController? = null
    private lateinit var splashView: View
    private lateinit var snapLockdownWaitingView: View
    private lateinit var snapWaitingTextView: TextView
    private lateinit var splashProgressionTextView: TextView
    private lateinit var notificationView: View
    private lateinit var kioskFloatingButton: KioskFloatingButton
    /**
     * Only ever OR-ed with the "enable_auto_launch" extra, so once any intent sets it, it stays
     * true for this instance.
     */
    private var autoLaunchEnabled = false
    /**
     * One-shot request consumed by prepareForWebViewPageChange on the next page change, which
     * clears the web view history and resets it.
     */
    private var shouldClearHistory = false
    /**
     * True after refreshWebView shows the generated home page, false once navigation leaves it;
     * gates page and badge refreshes.
     */
    private var isKioskHomePageVisible = false
    private var kioskWebViewClient: KioskWebViewClient? = null
    private var popupDialog: androidx.appcompat.app.AlertDialog? = null
    private var speedLockdownFloatingButton: SpeedLockdownFloatingButton? = null
    /**
     * Frame size last seen, used as the old size when rescaling the speed lockdown button after a
     * configuration change.
     */
    private var displaySize: DisplaySize? = null
    /**
     * Notification count at the last full page reload; a value of NO_NOTIFICATION forces the next
     * count change through a full reload.
     */
    private var lastUpdatedCount = NO_NOTIFICATION

    /**
     * Builds the UI first so splashView and the other lateinit views exist on every path, then
     * injects members synchronously when an injector exists or asynchronously otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LOGGER.debug("Hashcode: {} start; hasInjector: {}", hashCode(), InjectorAccess.hasInjector())

        // When this returns true the activity finishes immediately and skips UI, injection and
        // lock task setup.
        if (LockdownController4.isKioskModeEnabled() == true) {
            LOGGER.debug("Skip LockTask and AutoLaunch as we are in admin mode")
            finish()
            return
        }

        val gestureDetector = GestureDetector(this, SwipeGestureListener())

        // Only class-loading and inflation failures switch to the error-screen layout; any other
        // exception propagates and fails onCreate.
        try {
            loadStandardUi(gestureDetector)
        } catch (e: Exception) {
            if (e is ClassNotFoundException || e is InflateException) {
                LOGGER.error("could not load KioskActivity UI! Showing error screen.", e)
                loadFallbackUi(gestureDetector)
            } else {
                throw e
            }
        }

        autoLaunchEnabled = autoLaunchEnabled or intent.getBooleanExtra(
            "enable_auto_launch",
            false,
        )
        LOGGER.debug("autoLaunchEnabled: {}", autoLaunchEnabled)

        // Synchronous path: injection, the flow flag and web view initialisation happen before
        // setupKiosk, which needs all three.
        if (InjectorAccess.hasInjector()) {
            InjectorAccess.getInjector().injectMembers(this)
            LOGGER.debug("Injection completed")
            membersAreInjectedFlow.value = true
            webViewManager.initialize()
            setupKiosk(savedInstanceState)
        } else {
            if (lockTaskLauncher == null) {
                val packageName = getPackageName()
                // Before injection exists, AFW agent packages register themselves for lock task
                // and as the persistent home activity directly through DevicePolicyManager.
                if (packageName.endsWith(AFW_AGENT_POSTFIX)) {
                    configureAfwKioskModeBeforeInjection()
                }
            }

            setupKioskAsync(savedInstanceState)
        }

        // Runs after setupKiosk on the synchronous path and before the posted setup on the async
        // path; either way the next page change clears history once.
        shouldClearHistory = true
        // The frame has no size until laid out, so its size is read after a delay.
        initDisplaySize()

        LOGGER.debug("Hashcode: {} end", hashCode())
    }

    /**
     * Adds the button with the shared companion layoutParams, which moveTo later mutates;
     * kioskFloatingButton stays uninitialised when the button is disabled.
     */
    private fun addKioskFloatingButton() {
        if (shouldEnableFloatingButton()) {
            kioskFloatingButton = KioskFloatingButton(this)
            kioskFloatingButton.setFloatingButtonDelegate(this)
            frameLayout.addView(kioskFloatingButton, layoutParams)
        }
    }

    /**
     * Hidden whenever the floating home button setting is reported false; otherwise shown only
     * when the feature toggle is on or the device matches one hard-coded Build.ID and Build.BRAND
     * pair.
     */
    private fun shouldEnableFloatingButton(): Boolean {
        if (isFalse(kioskModePresentation?.let { lockdownStorage.isFloatingHomeButtonVisible })) {
            return false
        }
        return toggleRouter.isEnabled(ADMINISTRATOR_POPUP_BUTTON_FEATURE_TOGGLE) ||
            ADMINISTRATOR_POPUP_EXCEPTION_ID == Build.ID && ADMINISTRATOR_POPUP_EXCEPTION_BRAND == Build.BRAND
    }

    /**
     * Secures the screen while waiting for the injector: only the splash is shown, the splash logo
     * is configured, and the application's lockdown manager is started; the elapsed time of that
     * start is logged.
     */
    private fun setupKioskAsync(savedInstanceState: Bundle?) {
        LOGGER.debug("waiting on injector")

        showSplashOnly(lockdownWebView, splashView, snapLockdownWaitingView)

        configureSplashView()

        val startTime = System.currentTimeMillis()

        val application: BaseApplication? = getApplication() as? BaseApplication

        val lockdownManager: StartStoppable? = application?.lockdownManager
        if (lockdownManager != null) {
            lockdownManager.start()
        } else {
            LOGGER.error("Unable to lock the splash screen. Application = {}", application)
        }

        val stopTime = System.currentTimeMillis()

        LOGGER.debug("Time for secure the screen: ${stopTime - startTime}")

        // The callback can arrive after onDestroy; coroutineScope.isActive is false then, so the
        // destroyed instance is neither injected nor set up.
        InjectorAccess.getInjectorAsync { injector: Injector ->
            LOGGER.debug("got injector!")

            if (coroutineScope.isActive) {
                injector.injectMembers(this)
                LOGGER.debug("Injection completed")
                membersAreInjectedFlow.value = true
                // Setup is posted to the UI thread because it touches views and the callback
                // thread is not known here.
                runOnUiThread(SetupKioskRunnable(savedInstanceState))
            } else {
                LOGGER.warn("Skip setting up this instance of Kiosk activity ({}), it's already destroyed", hashCode())
            }
        }
    }

    /**
     * The watermark is added last in the frame, on top of the kiosk content.
     */
    fun addWatermarkIfPresent() {
        val watermark = watermarkManager.createWatermarkView()
        if (watermark.isPresent) {
            frameLayout.addView(watermark.get())
        }
    }

    /**
     * Does nothing while the platform service is inactive; the message says enrollment is pending
     * when isEnrollmentPending is true, otherwise that the agent is awaited.
     */
    private fun showSnapWaitingView(shouldShowView: Boolean, isEnrollmentPending: Boolean) {
        if (!platformServiceStatusManager.isActive()) {
            return
        }

        val visibility = if (shouldShowView) View.VISIBLE else View.GONE
        snapLockdownWaitingView.visibility = visibility

        val textMessageRes = if (isEnrollmentPending) {
            R.string.str_snap_enrollment_waiting_message
        } else {
            R.string.str_snap_agent_waiting_message
        }
        snapWaitingTextView.setText(textMessageRes)
    }

    /**
     * Decides the initial view, wires the notification area, web view controller and message
     * listener, restores saved web view state, then refreshes the kiosk and adds the floating
     * button.
     */
    private fun setupKiosk(savedInstanceState: Bundle?) {
        LOGGER.debug("start")

        val isKioskEnabled = singleAppModeService?.isKioskActive ?: false
        val isSnapStarted = snapLockdownManager?.isSnapActive ?: false

        // With kiosk or snap active, all three views are hidden because auto-launch will cover the
        // screen; otherwise the web view is shown; both only act once the platform service is
        // active.
        if (!isKioskEnabled && !isSnapStarted) {
            showWebView(lockdownWebView, splashView, snapLockdownWaitingView)
        } else {
            showNeitherView(lockdownWebView, splashView, snapLockdownWaitingView)
        }

        addWatermarkIfPresent()
        notificationView.setOnClickListener { onNotificationClick() }

        navigationListener.setActivity(this)
        kioskWebViewClient = KioskWebViewClient()
        // The controller wraps the layout's web view (null in the fallback UI) together with the
        // URL dispatcher and this activity's web view client.
        kioskWebView = kioskWebViewFactory.createController(lockdownWebView, navigationListener, kioskWebViewClient)

        kioskMessagesHandler?.addListener(kioskActivityListener)

        if (null != savedInstanceState) {
            // Reads back the state written under the same key by onSaveInstanceState.
            kioskWebView?.restoreState(BaseApplication.KIOSK_WEB_VIEW_STATE)
        }

        // Wait injections are done
        runBlocking {
            // Both callers set membersAreInjectedFlow to true before calling setupKiosk, so this
            // wait returns without suspending; runBlocking keeps the rest of setup on the calling
            // UI thread.
            val setupKioskJob = coroutineScope.launch {
                membersAreInjectedFlow.first {
                    it
                }
            }
            setupKioskJob.join()
        }

        // Passes the current shouldClearHistory; refreshKiosk stores it back after the refresh.
        refreshKiosk(shouldClearHistory)

        LOGGER.debug("end")

        addKioskFloatingButton()
    }

    /**
     * Lets the async injector callback post setupKiosk to the UI thread with the saved state
     * bundle.
     */
    private inner class SetupKioskRunnable(private val bundle: Bundle?) : Runnable {
        override fun run() {
            this@KioskActivity.setupKiosk(bundle)
        }
    }

    /**
     * Returns the y coordinate below which a fling must start to count as an edge swipe. With
     * insets: a 2000 px window and a 100 px bottom inset give 1900 px; 5% of that in portrait is
     * 95 px, so the threshold is 1805 (10%, 190 px, in landscape gives 1710).
     */
    fun calculateThreshold(): Int {
        val windowHeight = window.decorView.height
        val rootWindowInsets = window.decorView.rootWindowInsets

        // Without insets the start strip is 40 dp from the bottom: at density 2.75 that is 110 px,
        // so a 2000 px window gives 1890.
        if (rootWindowInsets == null) {
            LOGGER.debug("Navigation bar not detected. Using density fallback.")
            // Approximate 40dp from the bottom
            val density = resources.displayMetrics.density
            val paddingBelowThreshold = (MINIMUM_SWIPE_START_POINT.toDouble() * density).toInt()
            return windowHeight - paddingBelowThreshold
        }

        // Calculate system overlay heights
        val navBarHeight = getBottomNavigationBarHeight(rootWindowInsets)
        val interactableWindowHeight = windowHeight - navBarHeight

        val gestureAreaRatio = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GESTURE_DETECTION_AREA_RATIO
        } else {
            GESTURE_DETECTION_AREA_RATIO_LANDSCAPE
        }
        val gestureDetectionHeight = (interactableWindowHeight * gestureAreaRatio).toInt()
        LOGGER.debug(
            "windowHeight = {}, navBarHeight = {}, interactableWindowHeight = {}, gestureDetectionHeight = {}",
            windowHeight, navBarHeight, interactableWindowHeight, gestureDetectionHeight,
        )
        return interactableWindowHeight - gestureDetectionHeight
    }

    /**
     * A device with a permanent menu key is treated as having no on-screen bar, so nothing is
     * subtracted.
     */
    fun getBottomNavigationBarHeight(insets: WindowInsets): Int {
        if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
            LOGGER.debug("Device has a hardware navigation bar. Returning bar height: 0")
            return 0
        }

        return getBottomInsetValue(insets)
    }

    /**
     * From API 30 the larger of the navigation bar and system gesture bottom insets is used, so
     * the gesture strip sits above whichever system area is taller; older versions use the system
     * window bottom inset.
     */
    fun getBottomInsetValue(insets: WindowInsets): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val navBarInsets = insets.getInsets(WindowInsets.Type.navigationBars())?.bottom ?: 0
            val gestureAreaInsets = insets.getInsets(WindowInsets.Type.systemGestures())?.bottom ?: 0
            return maxOf(navBarInsets, gestureAreaInsets)
        }
        return insets.systemWindowInsetBottom
    }

    /**
     * setLockTaskPackages allows this package to enter lock task, and
     * addPersistentPreferredActivity makes this activity the default home handler; the platform
     * throws SecurityException when the admin component lacks the owner rights these calls need,
     * which is only logged.
     */
    private fun configureAfwKioskModeBeforeInjection() {
        val devicePolicyManager: DevicePolicyManager? = getSystemService(DEVICE_POLICY_SERVICE) as? DevicePolicyManager
        val adminComponent = ComponentName(this@KioskActivity, DeviceAdminAdapter::class.java)

        try {
            when (devicePolicyManager) {
                null -> {
                    LOGGER.error("Unable to configure kiosk mode. Device Policy Manager is null")
                }
                else -> {
                    devicePolicyManager.setLockTaskPackages(adminComponent, arrayOf(packageName))
                    devicePolicyManager.addPersistentPreferredActivity(
                        adminComponent,
                        HomeIntents.createFilter(),
                        componentName,
                    )
                }
            }
        } catch (e: SecurityException) {
            LOGGER.error("SecurityException", e)
        }
    }

    /**
     * Inflates the kiosk layout into the content frame and binds every view field; a layout
     * without the web view falls back to the error screen.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun loadStandardUi(gestureDetector: GestureDetector) {
        val content = findViewById<View>(android.R.id.content)
        frameLayout = content as FrameLayout
        frameLayout.addView(layoutInflater.inflate(R.layout.new_kiosk_userweb, null))

        lockdownWebView = findViewById<TouchableWebView?>(R.id.webview)
        splashView = findViewById<View>(R.id.splashBackground)!!
        snapLockdownWaitingView = findViewById<View>(R.id.snap_waiting_view)!!
        snapWaitingTextView = findViewById<TextView>(R.id.snap_waiting_message)!!
        splashProgressionTextView = findViewById<TextView>(R.id.splash_progression_text)!!
        notificationView = findViewById<View>(R.id.notification_area)!!

        val webView = lockdownWebView
        if (webView != null) {
            // Touches on the web view also feed the swipe detector, so the edge gesture works over
            // page content.
            webView.setTouchableTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        } else {
            LOGGER.error("could not find webView in layout. Loading fallback UI.")
            loadFallbackUi(gestureDetector)
        }
    }

    /**
     * Replaces the content with the error screen and fills every lateinit view field with detached
     * placeholder views, so later code can set visibility and listeners without checks; the swipe
     * gesture stays available on the error screen.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun loadFallbackUi(gestureDetector: GestureDetector) {
        setContentView(R.layout.kiosk_error_screen)
        val errorView = findViewById<RelativeLayout>(R.id.kiosk_error_screen)!!
        lockdownWebView = null
        frameLayout = FrameLayout(this)
        splashView = View(this)
        splashProgressionTextView = TextView(this)
        snapLockdownWaitingView = View(this)
        snapWaitingTextView = TextView(this)
        notificationView = View(this)
        // The detector only observes; the view still handles the event and its result is returned.
        errorView.setOnTouchListener { view, event ->
            gestureDetector.onTouchEvent(event)
            view.onTouchEvent(event)
        }
    }

    /**
     * Opens the admin popup on a fast upward fling that starts inside the bottom strip computed by
     * calculateThreshold.
     */
    inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
            motionStart: MotionEvent?,
            motionEnd: MotionEvent,
            velocityX: Float,
            velocityY: Float,
        ): Boolean {
            if (motionStart == null) {
                LOGGER.debug("Unable to register fling gesture, the starting motion event is null.")
                return false
            }
            val motionStartY = motionStart.rawY.toDouble()
            val motionEndY = motionEnd.rawY.toDouble()

            val density = resources.displayMetrics.density.toDouble()
            val diffY = motionEndY - motionStartY

            val threshold = calculateThreshold()

            LOGGER.debug(
                "motionStartY = {}, motionEndY = {}, density = {}, diffY = {}, threshold = {}",
                motionStartY, motionEndY, density, diffY, threshold,
            )

            // All three must hold: start below the threshold, upward travel over 20 dp and upward
            // speed over 100 dp/s. At density 3 that is more than 60 px and more than 300 px/s;
            // rawY grows downward, so upward motion gives negative diffY and velocityY.
            if (motionStartY <= threshold || -diffY <= SWIPE_THRESHOLD * density || -velocityY <= SWIPE_VELOCITY_THRESHOLD * density) {
                return false
            }

            if (diffY < 0) {
                showPopup()
            }

            return true
        }
    }

    /**
     * Only customizable splashes are touched; the load runs in coroutineScope so onDestroy cancels
     * it.
     */
    private fun configureSplashView() {
        val configPrefs = KioskSplashConfigPrefs(this)
        if (configPrefs.isConfigurable) {
            coroutineScope.launch(Dispatchers.Main) {
                configureSplashView(splashView, configPrefs)
            }
        }
    }

    /**
     * Hides both logo images, loads the custom bitmap off the main thread and shows it in the logo
     * view if one was produced; the logo text view stays invisible on every path.
     */
    private suspend fun configureSplashView(view: View, configPrefs: KioskSplashConfigPrefs) {
        val logoView = view.findViewById<ImageView>(R.id.ic_mc_logo)!!
        val logoTextView = view.findViewById<ImageView>(R.id.ic_mc_logo_text)!!
        logoView.visibility = View.INVISIBLE
        logoTextView.visibility = View.INVISIBLE
        try {
            val bitmap: Bitmap? = withContext(Dispatchers.Default) {
                SplashBitmapLoader(configPrefs, this@KioskActivity).load()
            }
            if (bitmap == null) {
                logoView.visibility = View.INVISIBLE
            } else {
                logoView.visibility = View.VISIBLE
                logoView.setImageBitmap(bitmap)
            }
        } catch (e: CancellationException) {
            LOGGER.debug("Coroutine was cancelled")
            throw e
        } catch (e: Throwable) {
            logoView.visibility = View.INVISIBLE
            LOGGER.error("No bitmap found for customizable kiosk splash", e)
        }
    }

    /**
     * Clears the snap revoking flag, cancels all coroutines and pending waits, and detaches the
     * message listener and the unlock monitor started by startLockTaskWithoutInjection.
     */
    override fun onDestroy() {
        LOGGER.debug("Hashcode: {} start", hashCode())
        super.onDestroy()

        snapLockdownManager?.getRevokingFlag()?.set(false)
        coroutineScope.cancel()
        kioskMessagesHandler?.removeListener(kioskActivityListener)
        DeviceUnlockMonitorForKioskLaunch.stop(this)
        LOGGER.debug("Hashcode: {} end", hashCode())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        LOGGER.debug("Hashcode: {} outState: {}", this.hashCode(), outState)
        super.onSaveInstanceState(outState)
        // Stored under a fixed application key that setupKiosk reads back when a saved state
        // bundle exists.
        kioskWebView?.saveState(BaseApplication.KIOSK_WEB_VIEW_STATE)
    }

    /**
     * Replaces the current intent so refreshKiosk reads the new extras, then refreshes immediately
     * or, on AFW packages, waits for the task to become locked first.
     */
    override fun onNewIntent(intent: Intent) {
        LOGGER.debug("Hashcode: {}", hashCode())
        super.onNewIntent(intent)
        setIntent(intent)
        autoLaunchEnabled = autoLaunchEnabled or intent.getBooleanExtra(
            "enable_auto_launch",
            false,
        )
        LOGGER.debug("New intent received, isTaskLocked: {}, autoLaunchEnabled: {}", isInLockTaskMode(), autoLaunchEnabled)
        val packageName = getPackageName()
        if (packageName.endsWith(AFW_AGENT_POSTFIX)) {
            var isKioskTaskExpectedToBeLocked = false
            // Waiting is needed only when the task is not locked yet and either injection has not
            // finished or isFalse does not report isUnlockAllowed as false.
            if (!isInLockTaskMode()) {
                if (!membersAreInjectedFlow.value) {
                    LOGGER.debug("Received a new Intent while task is locked state required but it's not locked yet")
                    isKioskTaskExpectedToBeLocked = true
                } else if (!isFalse(kioskModePresentation?.isUnlockAllowed)) {
                    LOGGER.debug("Received a new Intent while task is locked state required but it's not locked yet")
                    isKioskTaskExpectedToBeLocked = true
                }
            }

            if (isKioskTaskExpectedToBeLocked) {
                startRefreshKioskJob()
            } else {
                refreshKioskJob?.cancel("New Intent received")
                refreshKiosk(true)
            }
        } else {
            refreshKioskJob?.cancel("New Intent received")
            refreshKiosk(true)
        }
    }

    /**
     * Cancels any earlier job, waits for injection, polls every WAITING_TASK_LOCKED_DELAY_MS until
     * the task is locked, then refreshes with history clearing; cancellation at any point skips
     * the refresh.
     */
    private fun startRefreshKioskJob() {
        refreshKioskJob?.cancel("Starting a new refresh kiosk job")
        refreshKioskJob = coroutineScope.launch(Dispatchers.Main) {
            LOGGER.debug("Kiosk refresh job started")
            if (!membersAreInjectedFlow.value) {
                LOGGER.debug("Waiting all Kiosk activity's members are injected")
                membersAreInjectedFlow.first {
                    it
                }
                LOGGER.debug("All Kiosk activity's members are injected")
            }

            while (isActive && !this@KioskActivity.isInLockTaskMode()) {
                delay(WAITING_TASK_LOCKED_DELAY_MS)
            }

            LOGGER.debug("Kiosk activity's task is locked")
            if (isActive) {
                refreshKiosk(true)
            } else {
                LOGGER.warn("Skipping refresh Kiosk since job has been cancelled")
            }
        }
    }

    /**
     * Builds the HTTP auth dialog from the stored handler and the host and realm placed in args by
     * onReceivedHttpAuthRequest; any other id, or no stored handler, goes to the default.
     */
    override fun onCreateDialog(id: Int, args: Bundle): Dialog? {
        val authHandler = authHandler
        return if ((id == DLG_AUTH) && (authHandler != null)) {
            val host = args.getString("host")
            val realm = args.getString("realm")
            HttpAuthDialog(this, authHandler, host, realm)
        } else {
            super.onCreateDialog(id, args)
        }
    }

    /**
     * Broadcast registration happens before the admin-mode check, so onPause's unregister always
     * has a matching registration; in admin mode lock task and auto-launch are skipped.
     */
    override fun onResume() {
        LOGGER.debug("Hashcode: {}", this.hashCode())
        super.onResume()
        registerForBroadcastEvents()
        val inAdminMode = isTrue(adminModeManager?.isAdminMode)
        if (inAdminMode) {
            LOGGER.debug("Skip LockTask and AutoLaunch as we are in admin mode")
            return
        }

        // Ensure locktask is applied when coming back into this activity
        applyLockTask()
        performAutoLaunch()
        manageTelveFen()
        // The password-expiry check runs only once an injector is available, which may be
        // immediately.
        InjectorAccess.getInjectorAsync { _: Injector ->
            afwAuthPasswordExpiredManager.startEnforceExpiredPasswordActivityIfRequired()
        }
    }

    /**
     * Returns early before injection. State is read on one CatalogSource dispatcher and showUI
     * runs on another; the snap manager is copied to a local so all three snap reads come from the
     * same instance.
     */
    private fun performAutoLaunch() {
        if (singleAppModeService == null || autoLaunchManager == null) {
            return
        }

        coroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
            val isKioskEnabled = singleAppModeService?.isKioskActive ?: false
            val snapLockdownManager = snapLockdownManager
            val isSnapActive = snapLockdownManager?.isSnapActive ?: false
            val isSnapPending = snapLockdownManager?.isSnapPending() ?: false
            val isSnapStarted = snapLockdownManager?.isSnapStarted ?: false
            val isUnlockAllowed = kioskModePresentation?.isUnlockAllowed ?: false
            withContext(dispatcherProvider.idleCatalog()) {
                showUI(
                    isKioskEnabled,
                    isSnapActive,
                    isUnlockAllowed,
                    isSnapPending,
                    isSnapStarted,
                )
            }
        }
    }

    /**
     * On API 26+ a locked keyguard defers lock task: an unlock monitor is started with
     * triggerAutoLaunch and the method returns without locking.
     */
    internal suspend fun startLockTaskWithoutInjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val keyguardManager = getSystemService(KEYGUARD_SERVICE) as? KeyguardManager
            if (keyguardManager == null) {
                LOGGER.debug("Unable to check if device is on lock screen. Keyguard manager is null")
            } else {
                when (KeyguardUtils.isKeyguardLocked(keyguardManager)) {
                    true -> {
                        LOGGER.debug("Device screen is locked when Kiosk activity in resumed state")
                        DeviceUnlockMonitorForKioskLaunch.start(this, triggerAutoLaunch)
                        return
                    }
                    false -> {
                    }
                }
            }
        }

        try {
            startLockTask()
            LOGGER.debug("lock task started")
        } catch (e: Exception) {
            LOGGER.error("failed to start lock task", e)

            // Only IllegalArgumentException is retried: up to 50 attempts 50 ms apart, about 2.5 s
            // in total, stopping at the first success; other exceptions are just logged.
            if (e is IllegalArgumentException) {
                for (attempt in 1..50) {
                    try {
                        delay(50L)
                        startLockTask()
                        LOGGER.debug("lock task started after {} attempts", attempt)
                        break
                    } catch (cancellation: CancellationException) {
                        LOGGER.debug("Start lock task coroutine has been cancelled")
                        throw cancellation
                    } catch (retryException: Exception) {
                        LOGGER.error("failed to start lock task (attempt: {})", attempt, retryException)
                    }
                }
            }
        }
    }

    /**
     * Called by the unlock monitor: applies lock task without the initial delay, then
     * auto-launches if the platform service is active, through performAutoLaunch for snap or
     * AutoLaunchManager otherwise; an inactive service defers the launch through
     * isAutoLaunchPending.
     */
    internal val triggerAutoLaunch: () -> Unit = {
        if (InjectorAccess.hasInjector()) {
            LOGGER.debug("Apply lockTask after device screen unlock")
            applyLockTask(showCellTower = false)
            if (platformServiceStatusManager.isActive()) {
                LOGGER.debug("Triggering auto launch after device screen unlock")
                if (snapLockdownManager?.isSnapActive == true) {
                    performAutoLaunch()
                } else {
                    InjectorAccess.getInjector().getInstance(AutoLaunchManager::class.java).triggerAutoLaunch()
                }
            } else {
                LOGGER.debug("Skipped auto launch as PlatformServiceStatus is not ready")
                isAutoLaunchPending = true
            }
        } else {
            LOGGER.debug("Ignoring triggering auto launch request since injection isn't done yet")
        }
    }

    /**
     * Kiosk or snap mode hides all views and launches the target; otherwise the web view is shown.
     * Unlock options are processed in every case.
     */
    internal fun showUI(
        isSingleAppModeActive: Boolean,
        snapLockdownActive: Boolean,
        isUnlockAllowed: Boolean,
        isSnapPending: Boolean,
        isSnapLockdownStarted: Boolean,
    ) {
        if (isSingleAppModeActive || snapLockdownActive) {
            handleSnapOrSingleAppMode(
                snapLockdownActive,
                isUnlockAllowed,
                isSnapPending,
                isSnapLockdownStarted,
            )
        } else {
            showWebView(lockdownWebView, splashView, snapLockdownWaitingView)
        }

        showSessionUnlockOptionActivity()
    }

    /**
     * The three callbacks handed to the dialog enter admin mode, refresh the page with
     * auto-launch, or do nothing; the returned dialog is kept for isPopupMenuVisible.
     */
    fun showPopup() {
        if (this::kioskAdminDialogPresenter.isInitialized) {
            coroutineScope.launch {
                popupDialog = kioskAdminDialogPresenter.showDialog(
                    this@KioskActivity,
                    { kioskWebView?.enterAdminMode() },
                    { refreshWebViewAndAutoLaunch() },
                    {},
                )
            }
        } else {
            Toast.makeText(this, getString(R.string.str_admin_dialog_fail), Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleSnapOrSingleAppMode(
        snapLockdownActive: Boolean,
        isUnlockAllowed: Boolean,
        isSnapPending: Boolean,
        isSnapLockdownStarted: Boolean,
    ) {
        // Views are hidden first so the launched app or snap lockdown, not the kiosk page, fills
        // the screen.
        showNeitherView(lockdownWebView, splashView, snapLockdownWaitingView)

        if (isUnlockAllowed && !isInLockTaskMode()) {
            LOGGER.error("Auto-launch may cause LockTask failure: task not in foreground.")
        }

        if (snapLockdownActive) {
            handleSnapLockdown(isUnlockAllowed, isSnapPending, isSnapLockdownStarted)
        } else {
            // Without snap, the auto-launch URI goes through loadUrl, which tries the launcher
            // before the web view.
            val autoLaunchUri = autoLaunchManager?.findAutoLaunchUri()
            if (autoLaunchUri != null) {
                loadUrl(autoLaunchUri)
            }
        }
    }

    /**
     * Shows the waiting view and launches snap lockdown only when the waiting view is hidden, no
     * revoke is in progress and shouldLaunchLockdown allows it.
     */
    private fun handleSnapLockdown(
        isUnlockAllowed: Boolean,
        isSnapPending: Boolean,
        isSnapLockdownStarted: Boolean,
    ) {
        // The waiting view is hidden only when snap is both pending and started: pending=true and
        // started=false still shows it.
        val shouldShowWaitingView = !isSnapPending || !isSnapLockdownStarted
        showSnapWaitingView(shouldShowWaitingView, isSnapPending)

        var isLockdownRevoking = false
        val revokingFlag: AtomicBoolean? = snapLockdownManager?.getRevokingFlag()
        if (revokingFlag != null) {
            isLockdownRevoking = revokingFlag.get()
        }
        LOGGER.debug("Is Lockdown under revoking state {}", isLockdownRevoking)

        if (shouldLaunchLockdown(isUnlockAllowed, shouldShowWaitingView, isLockdownRevoking)) {
            LOGGER.error("Launching snap lockdown activity")
            loadUrl("action://net.quaritor.mobicontrol.LAUNCH_SNAP_LOCKDOWN")
        } else {
            LOGGER.debug(
                "Skipping snap launch IsTaskLocked = {},"
                    + " shouldShowWaitingView = {}, isLockdownRevoking = {}",
                isInLockTaskMode(),
                shouldShowWaitingView,
                isLockdownRevoking,
            )
        }
    }

    /**
     * Receives isUnlockAllowed from handleSnapLockdown as its first argument: when that flag is
     * true the task must already be locked; when false only the other two conditions decide.
     */
    private fun shouldLaunchLockdown(
        isSnapLockdownStarted: Boolean,
        shouldShowWaitingView: Boolean,
        isLockdownRevoking: Boolean,
    ) = (isSnapLockdownStarted && isInLockTaskMode() || !isSnapLockdownStarted) && !shouldShowWaitingView && !isLockdownRevoking

    private fun onNotificationClick() {
        pendingActionManager.showReminder()
    }

    /**
     * Unregisters the receiver registered in onResume, after asking the tracker to bring home back
     * if required.
     */
    override fun onPause() {
        LOGGER.debug("Hashcode: {} start", hashCode())
        super.onPause()

        foregroundActivitiesTrackerHandler?.launchHomeIfRequired()
        localBroadcastManager?.unregisterReceiver(broadcastReceiver)

        LOGGER.debug("Hashcode: {} end", hashCode())
    }

    /**
     * Waits 500 ms for the new layout, rescales the speed button from the old stored size to the
     * new one, then stores the new size for the next change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        frameLayout.postDelayed({
            val currentDisplaySize = DisplaySize(frameLayout.width, frameLayout.height)
            scaleSpeedLockdownFloatingButtonPosition(currentDisplaySize)
            displaySize = currentDisplaySize
        }, 500)
    }

    /**
     * Only the three recognised values change the orientation, compared ignoring case; any other
     * value leaves the current requested orientation untouched.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun setupOrientation() {
        val kioskModePresentation = kioskModePresentation
        if (kioskModePresentation != null) {
            val orientation = kioskModePresentation.lockdownMode
            if ("unspecified".equals(orientation, ignoreCase = true)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else if ("landscape".equals(orientation, ignoreCase = true)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else if ("portrait".equals(orientation, ignoreCase = true)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Reached because onKeyDown starts tracking the back key; a long back press opens the admin
     * popup instead of navigating.
     */
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showPopup()
            return true
        }
        return super.onKeyLongPress(keyCode, event)
    }

    /**
     * Menu is handled on key-up here, before normal dispatch, so it always opens the admin popup.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_MENU && event.action == KeyEvent.ACTION_UP) {
            showPopup()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Disable keycodes such as Camera and Search.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed and tracked so a long press can reach onKeyLongPress; camera and search
        // are consumed and ignored.
        LOGGER.debug("Begin - onKeyDown. keyCode = {}", keyCode)
        val result: Boolean
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                event.startTracking()
                result = true
            }

            KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_SEARCH -> result = true
            else -> result = super.onKeyDown(keyCode, event)
        }
        LOGGER.debug("End onKeyDown.")
        return result
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        LOGGER.debug("Begin - onKeyUp. keyCode = {}", keyCode)
        val result: Boolean
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press that already became a long press is not also treated as navigation;
            // back is consumed either way so it never leaves the activity.
            if ((event.flags and KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) {
                LOGGER.debug("go back: {}", kioskWebView?.goBack() ?: false)
            }
            result = true
        } else {
            result = super.onKeyUp(keyCode, event)
        }
        LOGGER.debug("End onKeyUp.")
        return result
    }

    /**
     * Position is the shared layoutParams' left and bottom margins, the same values moveTo writes.
     */
    override fun getPosition(): Point2 {
        return Point2(layoutParams.leftMargin, layoutParams.bottomMargin)
    }

    /**
     * Writing the shared margins and re-laying out the floating button moves it; the button is
     * anchored bottom-centre by the params' gravity.
     */
    override fun moveTo(finalPosition: Point2) {
        layoutParams.apply {
            leftMargin = finalPosition.x
            bottomMargin = finalPosition.y
        }
        frameLayout.updateViewLayout(kioskFloatingButton, layoutParams)
    }

    /**
     * Sends the same local broadcast that broadcastReceiver turns into the admin popup.
     */
    override fun onLongClick() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("lockdown.toggle.admin_mode"))
    }

    override fun onTouchDown() {
        // do nothing.
    }

    override fun onMoveDone() {
        // do nothing
    }

    override fun onClick() {
        // do nothing
    }

    fun isPopupMenuVisible(): Boolean = popupDialog?.isShowing ?: false

    override fun onTrimMemory(level: Int) {
        TrimLevelLogger.logTrimLevel(level, KioskActivity::class.java.simpleName)

        super.onTrimMemory(level)
    }

    /**
     * While the layout has a web view, every touch is swallowed until the client exists and a page
     * has finished loading; the fallback layout has no web view, so its touches pass through.
     */
    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        if (lockdownWebView != null) {
            if (kioskWebViewClient == null || !isWebViewLoaded) {
                return true
            }
        }
        return super.dispatchTouchEvent(motionEvent)
    }

    /**
     * Set by the first onPageFinished and never reset, so touches stay enabled afterwards.
     */
    private var isWebViewLoaded: Boolean = false

    /**
     * Clears cache after each page, enables touches, clears history when the generated home page
     * finishes, routes URL loads through the launcher and requests through the resource
     * interceptor.
     */
    inner class KioskWebViewClient :
        BaseWebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LOGGER.debug("URL: {}", url)
            view.clearCache(true)
            isWebViewLoaded = true
            // refreshWebView passes the profile name to displayHtml as the page identity, so a
            // match means the home page has just loaded.
            if (url == templateService.getProfileName()) {
                kioskWebView?.clearHistory()
            }
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            LOGGER.error("Error url[{}] description[{}]", failingUrl, description)
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            LOGGER.debug("Got HTTP Auth request")
            // The handler is stored before showDialog so onCreateDialog can find it.
            authHandler = handler
            val args = Bundle()
            args.putString("host", host)
            args.putString("realm", realm)
            showDialog(DLG_AUTH, args)
        }

        /**
         * A URL the launcher handles is consumed and the web view does not navigate; otherwise
         * page-change bookkeeping runs and the web view loads it.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (loadLauncherUrl(url)) {
                return true
            }
            prepareForWebViewPageChange()
            return false
        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            // A non-null interceptor response replaces the network request; null falls back to
            // normal loading.
            val response = webResourceRequestInterceptor.getResponse(Uri.parse(url))
            return response ?: super.shouldInterceptRequest(view, url)
        }
    }

    /**
     * Returns true when the controller's navigation listener launched the URL; a launcher
     * exception also returns true, so a failed launch never falls through to the web view; a
     * missing controller returns false.
     */
    private fun loadLauncherUrl(url: String): Boolean {
        return try {
            kioskWebView?.getNavigationListener()?.launch(url) ?: false
        } catch (e: KioskLauncherException) {
            LOGGER.error("Exception KioskLaunchers ", e)
            true
        }
    }

    /**
     * Leaving the home page stops visible-page refreshes and badge updates until refreshWebView
     * shows it again.
     */
    private fun prepareForWebViewPageChange() {
        isKioskHomePageVisible = false
        kioskWebView?.enableInteraction()

        if (shouldClearHistory) {
            kioskWebView?.clearHistory()
            shouldClearHistory = false
        }
    }

    /**
     * Also applies full screen, orientation and the notification panel, so these are re-evaluated
     * on each resume; nothing happens before injection.
     */
    private fun registerForBroadcastEvents() {
        val localBroadcastManager = localBroadcastManager
        if (localBroadcastManager != null) {
            checkAndSetupFullScreen()
            setupOrientation()
            updateNotificationPanelUi()

            localBroadcastManager.registerReceiver(broadcastReceiver, IntentFilter("change.lockdown.orientation"))
            localBroadcastManager.registerReceiver(broadcastReceiver, IntentFilter("lockdown.toggle.admin_mode"))
        }
    }

    private fun isFullScreen(): Boolean = kioskModePresentation?.isPolicyEnforced ?: false

    /**
     * Runs only with a controller and with neither kiosk nor snap active; then handles any
     * immediate auto-launch request in the intent, reloads the page and stores the history flag
     * for the next page change.
     */
    private fun refreshKiosk(shouldClearHistory: Boolean) {
        if (getKioskShouldNotBeRefreshed()) {
            LOGGER.warn("Kiosk was not refreshed!")
            return
        }

        val intent = getIntent()
        processAutoLaunchNowIfRequiredByIntent(intent)
        refreshWebViewAndAutoLaunch()
        this.shouldClearHistory = shouldClearHistory
    }

    /**
     * On AFW packages where unlock is allowed, an immediate auto-launch is ignored until the task
     * is locked; otherwise the "perform_auto_launch" extra loads the intent's URI or the
     * manager's.
     */
    private fun processAutoLaunchNowIfRequiredByIntent(intent: Intent) {
        LOGGER.debug("Received auto launch intent!")
        LOGGER.debug(
            "packageName: {}, shouldLockTask: {}, isTaskLocked: {}",
            this.packageName,
            kioskModePresentation?.isUnlockAllowed,
            isInLockTaskMode(),
        )
        val packageName = getPackageName()

        if (packageName.endsWith(AFW_AGENT_POSTFIX)) {
            if (isTrue(kioskModePresentation?.isUnlockAllowed) && !isInLockTaskMode()) {
                LOGGER.debug("Ignoring auto Launch as task is not locked")
                return
            }
        }

        val performAutoLaunchNow = intent.getBooleanExtra("perform_auto_launch", false)
        if (performAutoLaunchNow) {
            LOGGER.debug("Intent has the perform_auto_launch boolean extra set. In most cases, it should not be set!")
            val autoLaunchUri = getUriFromAutoLaunchIntentOrManager(intent)
            if (autoLaunchUri != null) {
                LOGGER.debug("URI: $autoLaunchUri")
                runOnUiThread { loadUrl(autoLaunchUri) }
            }
        }
    }

    /**
     * Returns false only when the controller exists and neither kiosk nor snap is active; any null
     * state reads as active here and blocks the refresh.
     */
    private fun getKioskShouldNotBeRefreshed(): Boolean {
        if (kioskWebView != null) {
            if (singleAppModeService?.isKioskActive != true) {
                if (snapLockdownManager?.isSnapActive != true) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * The intent's "auto_launch_uri" extra wins; the manager is asked only when the extra is
     * absent.
     */
    private fun getUriFromAutoLaunchIntentOrManager(intent: Intent): String? {
        var uri = intent.getStringExtra("auto_launch_uri")
        if (uri == null && autoLaunchManager != null) {
            uri = autoLaunchManager!!.findAutoLaunchUri()
        }
        return uri
    }

    /**
     * The page is always reloaded; auto-launch runs only when some intent enabled it and the
     * manager is injected.
     */
    private fun refreshWebViewAndAutoLaunch() {
        refreshWebView()
        LOGGER.debug("autoLaunchEnabled = $autoLaunchEnabled")
        if (autoLaunchEnabled && autoLaunchManager != null) {
            autoLaunchManager!!.triggerAutoLaunch()
        }
    }

    private fun refreshKioskPageIfVisible() {
        if (isKioskHomePageVisible) {
            refreshWebViewAndAutoLaunch()
        }
    }

    /**
     * Marks the home page visible at once, then regenerates the profile HTML on the UI thread; a
     * controller cleared in between is skipped.
     */
    private fun refreshWebView() {
        if (kioskWebView == null) {
            LOGGER.warn("WebView was not refreshed!")
            return
        }
        isKioskHomePageVisible = true

        runOnUiThread {
            val webView = kioskWebView
            if (webView != null) {
                val profileName = templateService.getProfileName()
                webView.displayHtml(profileName, templateService.getHtml())
            }
        }
    }

    /**
     * Only the visible home page is updated; a full reload records the new count, while the
     * JavaScript badge path leaves lastUpdatedCount as it was. Example: last 0, new 3 gives a full
     * reload and last 3; new 5 uses JavaScript, last stays 3; new 0 gives a full reload and last
     * 0.
     */
    private fun refreshKioskNotificationCount() {
        if (isKioskHomePageVisible) {
            val notificationCount = notificationFilterHelper.notifications.size
            if (shouldSkipUsingJSFunction(notificationCount)) {
                refreshWebView()
                lastUpdatedCount = notificationCount
                return
            }
            refreshWebViewNotificationBadgeCount(notificationCount)
        }
    }

    /**
     * JavaScript is skipped when isFalse reports the controller setting as false, or when either
     * the new or the last recorded count is NO_NOTIFICATION.
     */
    private fun shouldSkipUsingJSFunction(notificationCount: Int): Boolean {
        if (isFalse(kioskWebView?.isKioskSettingEnabled) || notificationCount == NO_NOTIFICATION || lastUpdatedCount == NO_NOTIFICATION) {
            LOGGER.debug(
                "Cannot use JavaScript to update badge count: isJavaScriptEnabled {} " +
                    ", notificationCount {}" +
                    ", lastUpdatedCount {}",
                isTrue(kioskWebView?.isKioskSettingEnabled),
                notificationCount,
                lastUpdatedCount,
            )
            return true
        }
        return false
    }

    private fun refreshWebViewNotificationBadgeCount(notificationCount: Int) {
        if (kioskWebView == null) {
            LOGGER.warn("WebView was not refreshed!")
            return
        }

        // The helper turns the count into the text shown in the badge.
        val notificationBadgeCount = notificationFilterHelper.getBadgeText(notificationCount)
        runOnUiThread { kioskWebView?.updateBadgeCount(notificationBadgeCount) }
    }

    private fun showSessionUnlockOptionActivity() {
        lockdownAuthActivityUiHelper?.processUnlockOptions()
    }

    /**
     * Shows the shared device screen unless the current user is an isAzureUser user.
     */
    private fun processSharedDeviceLoggedOut() {
        if (sharedDeviceManager != null && !sharedDeviceManager!!.isAzureUser) {
            sharedDeviceActivityUiHelper.showSharedDevice(this)
        }
    }

    /**
     * Registered in setupKiosk and removed in onDestroy.
     */
    private val kioskActivityListener = MessageReceiver { message -> receiveInternal(message) }

    /**
     * Dispatches bus messages by action; view work is posted to the UI thread, while the shared
     * device, platform ready and snap refresh branches run on the delivering thread.
     */
    private fun receiveInternal(message: Message2) {
        if (message.isAction("net.quaritor.mobicontrol.lockdown")) {
            handleLockdownMessage(message)
        } else if (message.isAction("net.quaritor.mobicontrol.agentWipe")) {
            finish()
        } else if (message.isAction("net.quaritor.mobicontrol.lockdown.autolaunch")) {
            handleLockdownAutoLaunchMessage(message)
        } else if (message.isAction("net.quaritor.mobicontrol.lockdown.webview.refresh")) {
            runOnUiThread { refreshKioskPageIfVisible() }
        } else if (message.isAction("net.quaritor.mobicontrol.lockdown.webview.refresh.notification.div")) {
            runOnUiThread { refreshKioskNotificationCount() }
        } else if (message.isAction("net.quaritor.mobicontrol.messagebus.PENDING_ACTION")) {
            runOnUiThread(updateNotificationPanel())
        } else if (message.isAction("net.quaritor.mobicontrol.multiuser.configuration_changed")) {
            val sharedDeviceManager = this.sharedDeviceManager
            if (sharedDeviceManager != null) {
                val isAuthEnabled = lockdownStorage.isKioskAuthEnabled
                // The shared device screen is shown only when kiosk auth is off, local login is
                // required and no shared user is logged in.
                if (!isAuthEnabled && sharedDeviceManager.isLocalLoginRequired && !sharedDeviceManager.isLoggedInAsSharedUser) {
                    processSharedDeviceLoggedOut()
                }
            }
        } else if (message.isAction("net.quaritor.mobicontrol.speed.lockdown.floating.button.action")) {
            updateSpeedLockdownFloatingButton(message)
        } else if (message.isAction("net.quaritor.mobicontrol.PLATFORM_SERVICE_READY")) {
            LOGGER.debug("Received: PLATFORM_SERVICE_READY, isAutoLaunchPending: {}", isAutoLaunchPending)
            // Clears the pending flag before launching so one deferred request triggers exactly
            // one performAutoLaunch.
            if (isAutoLaunchPending) {
                isAutoLaunchPending = false
                performAutoLaunch()
            }
        } else if (message.isAction("net.quaritor.mobicontrol.lockdown.snap.kiosk.refresh")) {
            LOGGER.debug("Received: SNAP_LOCKDOWN_KIOSK_REFRESH event")
            performAutoLaunch()
        }
    }

    /**
     * Handles the two local broadcasts registered in registerForBroadcastEvents, comparing actions
     * ignoring case.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiverWrapper() {
        override fun onProcess(context: Context, intent: Intent) {
            if ("change.lockdown.orientation".equals(intent.action, ignoreCase = true)) {
                setupOrientation()
            } else if ("lockdown.toggle.admin_mode".equals(intent.action, ignoreCase = true)) {
                showPopup()
            }
        }
    }

    private fun handleLockdownMessage(message: Message2) {
        if (message.isEvent("start_restriction")) {
            enforceLockTask()
        } else if (message.isEvent("stop_restriction")) {
            lockTaskLauncher?.hideLockdownScreen(this)
        } else if (message.isEvent("finish")) {
            finish()
        }
    }

    /**
     * Restarts this activity in a new task only when the task is not locked and unlock is allowed;
     * start failures are logged.
     */
    private fun enforceLockTask() {
        if (!this@KioskActivity.isInLockTaskMode()) {
            if (isTrue(kioskModePresentation?.isUnlockAllowed)) {
                val kioskIntent = Intent(this@KioskActivity, KioskActivity::class.java)
                kioskIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                kioskIntent.setPackage(packageName)
                try {
                    LOGGER.debug("enforce locktask, restart kiosk")
                    startActivity(kioskIntent)
                } catch (e: Exception) {
                    LOGGER.error("Failed to start kiosk activity: ", e)
                }
            }
        }
    }

    /**
     * A profile switch always regenerates the page; auto-launch runs first only for a logged-in
     * shared user with a password policy.
     */
    private fun handleLockdownAutoLaunchMessage(message: Message2) {
        if (message.isEvent("lockdown_profile_switched")) {
            LOGGER.debug("profile switched")
            val sharedDeviceManager = this.sharedDeviceManager
            if (sharedDeviceManager != null
                && sharedDeviceManager.isLoggedInAsSharedUser
                && sharedDeviceManager.isPasswordPolicyEnabled
            ) {
                performAutoLaunch()
            }

            refreshWebView()
        }
    }

    /**
     * Blocks the calling thread: 150 ms first when showCellTower is true, then the lock attempt
     * with its retries of up to about 2.5 s more.
     */
    private fun applyLockTask(showCellTower: Boolean = true) {
        if (shouldStartLockTask() && !isInLockTaskMode()) {
            runBlocking {
                if (showCellTower) {
                    delay(LOCK_TASK_RETRY_TIMEOUT_MS)
                }
                startLockTaskWithoutInjection()
            }
        } else {
            LOGGER.debug("Skipped applying locktask, isTaskLocked: {}", isInLockTaskMode())
        }
    }

    /**
     * Lock task is started only on AFW packages and only when neither the soft lockdown nor the
     * package disabling preference is set; both default to false.
     */
    private fun shouldStartLockTask(): Boolean {
        val isAfwSoftLockdown = getSharedPreferences("AfwLockdown", Context.MODE_PRIVATE).getBoolean("isAfwSoftLockdown", false)
        val isAfwSamsungPackageDisabling = getSharedPreferences("AfwLockdown", Context.MODE_PRIVATE)
            .getBoolean("isAfwSamsungPackageDisabling", false)
        return if (packageName.endsWith(AFW_AGENT_POSTFIX)
            && !isAfwSoftLockdown && !isAfwSamsungPackageDisabling
        ) {
            true
        } else {
            LOGGER.debug(
                "Skipping to lock Kiosk activity task: packageName = {}, isInAfwSoftLockdown = {}, isInAfwSamsungPackageDisabling = {}",
                getPackageName(),
                isAfwSoftLockdown,
                isAfwSamsungPackageDisabling,
            )
            false
        }
    }

    /**
     * Sets one window flag and clears the opposite one, so exactly one of the two full-screen
     * flags remains after each call.
     */
    private fun checkAndSetupFullScreen() {
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * Called while the platform service is inactive; the text is set on the UI thread.
     */
    private fun updateSplashProgressionMessage() {
        val progressionMessage = platformServiceStatusManager.label
        LOGGER.debug("platformService is not ready, ProgressionMessage: {}", progressionMessage)
        runOnUiThread { splashProgressionTextView.text = progressionMessage }
    }

    /**
     * When the platform service is inactive nothing is hidden and only the splash progress text is
     * updated, so the splash keeps covering the screen.
     */
    private fun showNeitherView(view: TouchableWebView?, viewSplashView: View, viewSnap: View) {
        if (platformServiceStatusManager.isActive()) {
            view?.visibility = View.GONE
            viewSplashView.visibility = View.GONE
            viewSnap.visibility = View.GONE
        } else {
            updateSplashProgressionMessage()
        }
    }

    private fun showWebView(view: TouchableWebView?, viewSplashView: View, viewSnap: View) {
        if (platformServiceStatusManager.isActive()) {
            view?.visibility = View.VISIBLE
            viewSplashView.visibility = View.GONE
            viewSnap.visibility = View.GONE
        } else {
            updateSplashProgressionMessage()
        }
    }

    private fun updateNotificationPanel(): Runnable = Runnable { updateNotificationPanelUi() }

    /**
     * The panel is visible only in full screen or locked mode and only while pending actions
     * exist; in every other case it is hidden.
     */
    private fun updateNotificationPanelUi() {
        if (isFullScreen() || isTrue(kioskModePresentation?.isLocked)) {
            notificationView.visibility = if (pendingActionManager.getAllActions2().isEmpty()) View.GONE else View.VISIBLE
        } else if (!isFullScreen()) {
            notificationView.visibility = View.GONE
        }
    }

    private fun initDisplaySize() {
        frameLayout.postDelayed({
            displaySize = DisplaySize(frameLayout.width, frameLayout.height)
        }, DELAY_IN_MILLIS)
    }

    /**
     * A new button is built on each call but added only if no view with the tag is already in the
     * frame, so repeated show messages never add a second button.
     */
    private fun showSpeedLockdownFloatingButton() {
        synchronized(LOCK) {
            val floatingButton = SpeedLockdownFloatingButton(this)
            floatingButton.setOnClickListener(SpeedReleaseClickListener(this, messageBus, templateService))
            floatingButton.tag = SPEED_LOCKDOWN_FLOATING_BUTTON_TAG
            if (frameLayout.findViewWithTag<View>(SPEED_LOCKDOWN_FLOATING_BUTTON_TAG) == null) {
                frameLayout.addView(floatingButton, floatingButton.frameLayoutParam)
                floatingButton.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        floatingButton.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
                speedLockdownFloatingButton = floatingButton
            }
        }
    }

    /**
     * Removal is keyed on the tagged view being present, so a hide without a prior show does
     * nothing.
     */
    private fun hideSpeedLockdownFloatingButton() {
        synchronized(LOCK) {
            if (frameLayout.findViewWithTag<View?>(SPEED_LOCKDOWN_FLOATING_BUTTON_TAG) != null) {
                frameLayout.removeView(speedLockdownFloatingButton)
                speedLockdownFloatingButton = null
            }
        }
    }

    /**
     * Runs on the UI thread because the message may arrive elsewhere; action values other than the
     * two strings are ignored.
     */
    private fun updateSpeedLockdownFloatingButton(message: Message2) {
        runOnUiThread(Runnable {
            if ("show_floating_button" == message.action) {
                showSpeedLockdownFloatingButton()
            } else if ("hide_floating_button" == message.action) {
                hideSpeedLockdownFloatingButton()
            }
        })
    }

    /**
     * Passes the old and new movement bounds to the button so it can keep its relative position;
     * nothing happens without a stored old size or an attached button.
     */
    private fun scaleSpeedLockdownFloatingButtonPosition(newDisplaySize: DisplaySize) {
        synchronized(LOCK) {
            if (speedLockdownFloatingButton != null
                && frameLayout.findViewWithTag<View?>(SPEED_LOCKDOWN_FLOATING_BUTTON_TAG) != null
            ) {
                val newPositionBounds = getDisplaySizeForSpeedLockdownFloatingButton(newDisplaySize)
                val currentDisplaySize = displaySize
                val oldPositionBounds: DisplaySize?
                if (currentDisplaySize != null) {
                    oldPositionBounds = getDisplaySizeForSpeedLockdownFloatingButton(currentDisplaySize)
                } else {
                    oldPositionBounds = null
                }
                if (oldPositionBounds == null) {
                    LOGGER.error("Unable to get display size for Speed Lockdown. Display size is null.")
                }
                if (newPositionBounds != null && oldPositionBounds != null) {
                    speedLockdownFloatingButton?.updateBounds(oldPositionBounds, newPositionBounds)
                }
            }
        }
    }

    /**
     * Bounds are the display size minus the button size: a 1080x1920 frame with a 150x150 button
     * gives 930x1770. Re-entering LOCK here from scaleSpeedLockdownFloatingButtonPosition is
     * allowed because JVM monitors are reentrant.
     */
    private fun getDisplaySizeForSpeedLockdownFloatingButton(displaySize: DisplaySize): DisplaySize? {
        synchronized(LOCK) {
            val floatingButton = speedLockdownFloatingButton
            if (floatingButton != null) {
                return DisplaySize(
                    displaySize.width - floatingButton.width,
                    displaySize.height - floatingButton.height,
                )
            }
        }
        return null
    }

    /**
     * Sends the local broadcast that asks for accessibility polling to stop; it is sent on each
     * non-admin resume.
     */
    private fun manageTelveFen() {
        localBroadcastManager?.sendBroadcast(Intent("net.quaritor.mobicontrol.STOP_ACCESSIBILITY_POLLING"))
    }

    /**
     * Ignored without a controller; the launcher gets the URL first, and only an unhandled URL is
     * loaded in the web view after the page-change bookkeeping.
     */
    private fun loadUrl(url: String) {
        if (kioskWebView != null && !loadLauncherUrl(url)) {
            prepareForWebViewPageChange()
            kioskWebView?.loadUri(url)
        }
    }

    companion object {
        @JvmField
        internal val LOGGER: Logger = LoggerFactory.getLogger(KioskActivity::class.java)
        /**
         * Dialog id shared by showDialog in onReceivedHttpAuthRequest and the check in
         * onCreateDialog.
         */
        private const val DLG_AUTH = 2
        private const val WAITING_TASK_LOCKED_DELAY_MS = 100L
        private const val LOCK_TASK_RETRY_TIMEOUT_MS = 150L
        /**
         * Swipe distance in dp and velocity in dp per second; onFling multiplies both by display
         * density.
         */
        private const val SWIPE_THRESHOLD = 20
        private const val SWIPE_VELOCITY_THRESHOLD = 100
        private const val GESTURE_DETECTION_AREA_RATIO = 0.05
        private const val GESTURE_DETECTION_AREA_RATIO_LANDSCAPE = 0.1
        private const val NO_NOTIFICATION = 0
        private const val ADMINISTRATOR_POPUP_BUTTON_FEATURE_TOGGLE = "MC-30088"
        private const val ADMINISTRATOR_POPUP_EXCEPTION_ID = "LRX21V"
        private const val ADMINISTRATOR_POPUP_EXCEPTION_BRAND = "acer"
        /**
         * Guards the speed lockdown button field and its frame view across show, hide and rescale.
         */
        private val LOCK = Any()
        private const val SPEED_LOCKDOWN_FLOATING_BUTTON_TAG = "speed_lockdown_floating_button"
        private const val DELAY_IN_MILLIS = 500L
        private const val AFW_AGENT_POSTFIX = "androidwork"
        /**
         * Held in the companion, so every instance and every floating button shares these margins.
         */
        private val layoutParams: FrameLayout.LayoutParams = createOverlayLayoutParams()
        private const val MINIMUM_SWIPE_START_POINT: Int = 40

        /**
         * The gravity set in apply, bottom-centre, is the value the params end up with.
         */
        private fun createOverlayLayoutParams() =
            FrameLayout
                .LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    PixelFormat.TRANSLUCENT,
                ).apply { gravity = Gravity.BOTTOM or Gravity.CENTER }

        /**
         * Used while waiting for injection: only the splash remains visible, regardless of the
         * platform service state.
         */
        private fun showSplashOnly(webView: TouchableWebView?, splashView: View, snapView: View) {
            webView?.visibility = View.GONE
            splashView.visibility = View.VISIBLE
            snapView.visibility = View.GONE
        }
    }
}
