/*
 * Hosts the device enrollment screen and passes user input and lifecycle events to an
 * `EnrollmentPresenter2` controller, which calls back through the `EnrollmentView` methods to show
 * dialogs, request permissions or start uninstalling this app. `onCreateInternal` builds the
 * controller from the injected factory, wires it to the injected screen helper and form presenter,
 * and starts it, so every other callback needs that step to have run first. Key events (menu,
 * back, long-press back and scanner trigger keys) are turned into controller calls. Permission
 * requests go through `permissionGrantManager`, and a one-shot callback is kept until the system
 * returns the result.
 */
package net.quaritor.mobicontrol.common.kickoff.services

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import app.catalog.provider.CatalogSource
import app.dialog.IconType
import permission.PermissionDialogHelper
import app.permission.PermissionRequestCode
import app.permission.PermissionRequestHandler
import app.setup.ActivityWrapper
import app.util2.UiRunner

import com.google.inject.Inject

import enrollment2.ColorIds
import enrollment2.DrawableIds
import enrollment2.EnrollmentCallback
import enrollment2.EnrollmentPresenter
import enrollment2.EnrollmentPresenter2
import enrollment2.EnrollmentView
import enrollment2.LayoutIds
import enrollment2.StatefulEnrollmentScreen
import enrollment2.StringIds
import enrollment2.ViewIds

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder
import net.quaritor.mobicontrol.ui.core.LandscapeHelper
import net.quaritor.mobicontrol.ui.core.dialog.SafeDialog
import net.quaritor.mobicontrol.ui.core.dialog.SafeProgressDialog
import net.quaritor.mobicontrol.ui.eventlog.EventLogActivity
import net.quaritor.ssl.AndroidTrustDialogManager

import org.slf4j.LoggerFactory

/**
 * Activity for entering device enrollment information,
 * controlled by [EnrollmentPresenter2] to get/set/show data.
 */

open class EnrollmentActivity :
    BaseEnrollmentActivity(),
    EnrollmentView {
    @Inject
    private lateinit var enrollmentForm: EnrollmentDialogPresenter

    @Inject
    private lateinit var enrollmentHelper: StatefulEnrollmentScreen

    @Inject
    private lateinit var enrollmentScreenControllerFactory: EnrollmentControllerFactory

    /**
     * Assigned only in `onCreateInternal`. Any key, lifecycle or permission callback that reaches
     * it before then throws `UninitializedPropertyAccessException`.
     */
    private lateinit var enrollmentScreenController: EnrollmentPresenter2

    @Inject
    internal lateinit var permissionGrantManager: PermissionRequestHandler

    private lateinit var progressDialog: SafeProgressDialog

    /**
     * Holds at most one pending callback. A second `grantPermission` call before a result arrives
     * replaces the first, so only the newer callback runs.
     */
    internal var permissionRequestFinishedCallback: EnrollmentCallback? = null

    @Inject
    private lateinit var uiRunner: UiRunner

    @Inject
    private lateinit var userTrustManager: AndroidTrustDialogManager

    @Inject
    private lateinit var appDispatchersProvider: CatalogSource

    private fun openEventLogActivity() {
        EventLogActivity.startActivity(this)
    }

    /**
     * Builds a `package:` URI from this app's own package name, so the system uninstall flow
     * targets this app.
     */
    private fun startAgentUninstall() {
        val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE)
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    @Suppress("CustomX:RestrictToAnnotation")
    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the release of the menu key is handled here and consumed, so the controller is
        // called once per press. The menu key press-down and all other keys still go to the normal
        // dispatch.
        return if (event.keyCode == KeyEvent.KEYCODE_MENU && event.action == KeyEvent.ACTION_UP) {
            enrollmentScreenController.onMenuButtonClicked()
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    fun getEnrollmentForm(): EnrollmentPresenter = enrollmentForm

    override fun getProgressDialog(): SafeProgressDialog = progressDialog

    override fun grantPermission(
        permissions: MutableList<String>,
        requestCode: PermissionRequestCode,
        callback: EnrollmentCallback?
    ) {
        // The callback is stored before `requestPermissions` is called, so it is already in place
        // when `onRequestPermissionsResult` runs. The work runs in a coroutine tied to this
        // activity's lifecycle, on the context returned by `appDispatchersProvider`.
        lifecycleScope.launch {
            withContext(appDispatchersProvider.unavailableCatalog()) {
                LOGGER.debug("grant permissions silently or from UI {}", permissions)
                permissionRequestFinishedCallback = callback
                permissionGrantManager.requestPermissions(
                    this@EnrollmentActivity,
                    permissions,
                    requestCode
                )
            }
        }
    }

    /**
     * `super` is deliberately not called, so Back never finishes the activity by itself. The
     * controller decides what a reset means.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        enrollmentScreenController.onResetRequested()
    }

    override fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreateInternal(savedInstanceState)
        setContentView(LayoutIds.layoutDialog)


        LandscapeHelper.adjustOrientationForPhone(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Order matters. The controller is created first, because `enrollmentForm.start` takes it
        // as an argument. The screen helper gets its activity wrapper before the presenter is
        // created and started.
        enrollmentScreenController = enrollmentScreenControllerFactory
            .createController(this, enrollmentHelper, enrollmentForm)
        enrollmentHelper.setScreenState(ActivityWrapper(this, uiRunner))
        enrollmentForm.start(this, savedInstanceState, enrollmentScreenController)
        enrollmentScreenController.createPresenter()
        enrollmentScreenController.onStart()

        // `progressDialog` is lateinit, so `getProgressDialog` fails until this line has run.
        progressDialog = SafeProgressDialog.create(this, getString(StringIds.stringWarningTitle))

        // Pairs with `setPermissionActivity(null)` in `onDestroyInternal`, so the form holds this
        // activity only while it is alive.
        enrollmentForm.setPermissionActivity(this)

        val startIntent = intent
        LOGGER.debug("Intent that started activity: {}", startIntent?.toString())

        // A long press on the header sends the controller's back action, which is separate from
        // the hardware Back key (that one resets).
        requireViewById<View>(ViewIds.viewHeader).setOnLongClickListener {
            enrollmentScreenController.onBackPressed()
            true
        }
    }

    override fun onDestroyInternal() {
        // Undoes what `onCreateInternal` set up: it stops the scanner and drops the form's
        // reference to this activity.
        enrollmentScreenController.stopScannerIfNotCanceled()
        enrollmentForm.setPermissionActivity(null)
    }

    // Hardware scanner trigger keys arrive with an unknown key code and one of these scan codes
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
        // Every event with an unknown key code is consumed, whatever its scan code, but only these
        // three scan codes start scanning. `onKeyUp` uses the same set to stop scanning.
        if (event.scanCode == 148 || event.scanCode == 87 || event.scanCode == 8) {
            enrollmentScreenController.startScanning()
        }
        true
    } else {
        super.onKeyDown(keyCode, event)
    }

    /**
     * A long press on Back toggles the menu. A short press goes to `onBackPressed` instead.
     */
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean = if (keyCode == KeyEvent.KEYCODE_BACK) {
        enrollmentScreenController.onMenuToggle()
        true
    } else {
        super.onKeyLongPress(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
        if (event.scanCode == 148 || event.scanCode == 87 || event.scanCode == 8) {
            enrollmentScreenController.stopScanning()
        }
        true
    } else {
        super.onKeyUp(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        enrollmentScreenController.onPause()
        // Pairs with `setOwnerActivity` in `onResume`, so the trust manager is tied to this
        // activity only while it is in the foreground.
        userTrustManager.dispose()

        // Used only for logging. Only the hash of the top component is logged, or 0 when the
        // component is null, and nothing else in the activity depends on it.
        val topActivity = (applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningTasks(1)
        if (topActivity != null && topActivity.isNotEmpty()) {
            val componentName = topActivity.firstOrNull()?.topActivity
            LOGGER.debug("top activity: {}", componentName?.hashCode() ?: 0)
        } else {
            LOGGER.debug("unable to determine top activity")
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        val startIntent = intent
        LOGGER.debug("Intent that started activity: {}", startIntent?.toString())
        // Runs on every resume, after `onResume` has completed, so the controller rechecks startup
        // state each time the screen comes back.
        enrollmentScreenController.checkStartupState()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LOGGER.debug(
            "permission granting results for permissions {} are {} - requestCode = {} ",
            permissions, grantResults, requestCode
        )
        // The controller sees the result before the pending callback does. The callback is then
        // run once and cleared, so a later result does not run it again.
        enrollmentScreenController.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LOGGER.debug("invoking callback")
        if (permissionRequestFinishedCallback != null) {
            permissionRequestFinishedCallback!!.perform()
            permissionRequestFinishedCallback = null
        }
    }

    override fun onResume() {
        super.onResume()
        userTrustManager.setOwnerActivity(this)
        enrollmentScreenController.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the form's state is saved. The controller and dialogs are rebuilt in
        // `onCreateInternal`, which passes `savedInstanceState` to `enrollmentForm.start`.
        enrollmentForm.saveState(outState)
    }

    override fun onStop() {
        super.onStop()
        enrollmentScreenController.stopScannerWhenReady()
    }

    override fun showAfwAlreadyProvisionedMessage() {
        val builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(this)
        // The dialog cannot be cancelled, so its only way out is the button. The button starts the
        // uninstall flow and finishes this activity.
        builder.setTitle(StringIds.stringEnrollmentHint)
            .setIcon(IconType.INFORMATION)
            .setMessage(StringIds.stringEnrollmentTitle)
            .setPositiveButton(StringIds.stringCompleted) { dialogInterface, _ ->
                startAgentUninstall()
                finish()
                dialogInterface.dismiss()
            }.setCancelable(false)
            .create().show()
    }

    override fun showConsentDialog(
        permission: String,
        acceptAction: Runnable,
        rejectAction: Runnable
    ) {
        // Only permissions with entries in both `titlesMap` and `messagesMap` get a dialog.
        // Currently that is just background location. For any other permission an error is logged
        // and neither `acceptAction` nor `rejectAction` runs.
        val title = titlesMap[permission]
        val message = messagesMap[permission]
        if (title != null && message != null) {
            val builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(this)
            builder.apply {
                setIcon(DrawableIds.drawableIcon)
                setTitle(title)
                setMessage(message)
                setPositiveButton(ContextCompat.getColor(builder.context, ColorIds.colorBackground), "ACCEPT"){ dialogInterface: DialogInterface, _: Int ->
                    acceptAction.run()
                    dialogInterface.dismiss()
                }
                setNegativeButton(ContextCompat.getColor(builder.context, ColorIds.colorBackground), "REJECT"){ dialogInterface: DialogInterface, _: Int ->
                    rejectAction.run()
                    dialogInterface.dismiss()
                }
                // The dialog cannot be cancelled, so one of the two actions always runs before it
                // closes.
                setCancelable(false)
                show()
            }
        } else {
            LOGGER.error("title and message for the alert must exist for permission '{}'", permission)
        }
    }

    override fun showDialog(message: String, positiveAction: Runnable, negativeAction: Runnable) {
        val builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(this)
        builder.apply {
            setIcon(DrawableIds.drawableIcon)
            setTitle(StringIds.stringErrorMessage)
            setMessage(StringIds.stringDone)
            setNegativeButton(
                Color.GRAY,
                resources.getString(StringIds.stringDeviceLabel)
            ){ _:DialogInterface, _ ->  positiveAction.run() }
            setPositiveButton(Color.RED, resources.getString(StringIds.stringOkAction)){ _:DialogInterface, _ -> negativeAction.run();}
            setCancelable(false)
            // Any way the dialog closes finishes the activity, after whichever button action ran.
            setOnDismissListener { finish() }
            show()
        }
    }

    override fun showNonPrimaryUserDialog() {
        // The button only cancels the dialog. The cancel listener then dismisses it and finishes
        // the activity, so pressing the button or cancelling in any other way ends the screen.
        val builder = SafeDialog.Builder(ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar))
        builder.setMessage(StringIds.stringStatus)
            .setPositiveButton(StringIds.stringLoading) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.cancel()
            }.setOnCancelListener { dialogInterface: DialogInterface ->
                dialogInterface.dismiss()
                finish()
            }
            .show()
    }

    override fun showPermissionDialog(
        requestCode: Int,
        rejectedPermissions: MutableList<String>
    ) {
        val permissionDialogHelper = PermissionDialogHelper(permissionGrantManager)
        // When `shouldShowRationale` returns true for the rejected permissions, the settings
        // dialog is shown. Otherwise the rationale dialog is shown with the same request code.
        if (permissionGrantManager.shouldShowRationale(this, rejectedPermissions)) {
            LOGGER.debug("user checked \"Never ask again\"")
            permissionDialogHelper.showSettingsDialog(this, requestCode)
        } else {
            LOGGER.debug("user didn't check \"Never ask again\"")
            permissionDialogHelper.showRationaleDialog(this, rejectedPermissions, requestCode)
        }
    }

    override fun showUnenrolledByAdminDialog() {
        // Only dismisses the dialog. Unlike `showNonPrimaryUserDialog`, this activity stays open.
        val builder = SafeDialog.Builder(ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar))
        builder.setMessage(getString(StringIds.stringFooterText))
            .setPositiveButton(StringIds.stringNotice) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
            .show()
    }

    override fun togglePopupMenu() {
        val builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(this)
        // Has a single list row, and tapping it opens the event log. The dialog's `which` argument
        // is not used.
        builder.setTitle(StringIds.stringAppName)
            .setIcon(IconType.NONE)
            .addListRow(DrawableIds.drawableBanner, StringIds.stringTerms){ dialogInterface : DialogInterface, which: Int ->
                openEventLogActivity()
            }.apply { show() }
    }

    override fun uninstallMobicontrolAgent() {
        // Uses `ACTION_DELETE`, while `startAgentUninstall` uses `ACTION_UNINSTALL_PACKAGE`. Both
        // use the same `package:` URI for this app.
        startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:${this.packageName}")))
    }

    companion object {
        private const val ACCESS_BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION"
        internal val LOGGER = LoggerFactory.getLogger(EnrollmentActivity::class.java)
        /**
         * Keyed by the raw permission string that `showConsentDialog` receives. A permission must
         * be in this map and in `messagesMap` for its consent dialog to appear.
         */
        private val titlesMap = mapOf(
            ACCESS_BACKGROUND_LOCATION_PERMISSION to StringIds.stringPermission
        )
        private val messagesMap = mapOf(
            ACCESS_BACKGROUND_LOCATION_PERMISSION to StringIds.stringSiteLabel
        )
    }
}
