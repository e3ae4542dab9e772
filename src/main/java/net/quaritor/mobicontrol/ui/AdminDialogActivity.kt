/*
 * Shows the kiosk admin dialog every time the activity reaches STARTED, and finishes the activity
 * when that dialog closes by any route. The presenter gets three callbacks; only the first also
 * calls attemptAdminMode. All of them dismiss the dialog and finish. The current dialog is held
 * only through dialogRef. safeDismiss closes it and clears the reference, and stop, destroy, leave
 * hint and back press all call safeDismiss so no dialog stays up once the activity leaves the
 * screen.
 */
package net.quaritor.mobicontrol.ui

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.kiosk.DialogController
import com.google.inject.Inject
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.admin.AdminModeManager
import java.lang.ref.WeakReference

/**
 * AdminDialogActivity shows the kiosk admin dialog and finishes once it is closed.
 */

class AdminDialogActivity : BaseFragmentActivity() {

    @Inject
    private lateinit var adminModeManager: AdminModeManager

    @Inject
    private lateinit var kioskAdminDialogPresenter: DialogController

    /**
     * Held weakly, so get() may return null once the dialog has been collected; safeDismiss
     * handles that case.
     */
    private var dialogRef: WeakReference<AlertDialog>? = null

    override fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreateInternal(savedInstanceState)
        lifecycleScope.launch {
            // The block runs again on each return to STARTED. It is cancelled when the activity
            // drops below STARTED, so a stop followed by a start shows a new dialog.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // If activity was finished/destroyed while waiting, exit early.
                if (isFinishing || isDestroyed) return@repeatOnLifecycle

                // Avoid duplicating the dialog.
                closeActiveDialog()

                val dialog = kioskAdminDialogPresenter.showDialog(
                    this@AdminDialogActivity,
                    {
                        adminModeManager.attemptAdminMode()
                        safeDismiss()
                        finish()
                    },
                    {
                        safeDismiss()
                        finish()
                    },
                    {
                        safeDismiss()
                        finish()
                    }
                )

                // User can dismiss with back or outside touch.
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                // Dismissing or cancelling the dialog from back, an outside touch or safeDismiss
                // fires these listeners. Either way the activity finishes.
                dialog.setOnDismissListener {
                    finish()
                }
                dialog.setOnCancelListener {
                    finish()
                }

                // The reference is stored after the listeners are attached, so safeDismiss can
                // reach this dialog.
                dialogRef = WeakReference(dialog)
            }

            // Handle back press
            onBackPressedDispatcher.addCallback(
                this@AdminDialogActivity,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        safeDismiss()
                        finish()
                    }
                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        safeDismiss()
    }

    override fun onStop() {
        super.onStop()
        // Dismissing here also triggers the dismiss listener, so stopping ends the activity.
        safeDismiss()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        safeDismiss()
    }

    private fun closeActiveDialog() {
        safeDismiss()
    }

    private fun safeDismiss() {
        dialogRef?.get()?.let { dialog ->
            if (dialog.isShowing) {
                // Any exception thrown by dismiss is swallowed, for example when the window is
                // already gone.
                runCatching { dialog.dismiss() }
            }
        }
        // The reference is cleared even if the dialog was already gone, so repeat calls do
        // nothing.
        dialogRef = null
    }
}
