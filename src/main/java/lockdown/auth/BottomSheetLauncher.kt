/*
 * Starts the bottom-sheet screen or the empty lockdown screen from an injected Context, usually
 * after a delay on the main dispatcher. Each notify method schedules its own launch through
 * delayAndRunOnMain on appScope. Success and failure then schedule notifyFinish, so the finish
 * sheet follows 1500 ms later by default; for success that is at about 300 + 1500 = 1800 ms.
 * Separate calls are not cancelled or merged, so each one launches its own sheet.
 */
package lockdown.auth

import android.content.Context
import android.content.Intent
import app.catalog.provider.CatalogSource
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.lockdown.auth.AuthEventType
import net.quaritor.mobicontrol.ui.UiNavigator

@Singleton
class BottomSheetLauncher @Inject constructor(
    private val context: Context,
    private val uiNavigator: UiNavigator,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource
) {

    companion object {
        const val EXTRA_CODE = "EXTRA_CODE"
        /**
         * Carries type.typeId; EXTRA_CODE is added only by showBottomSheet.
         */
        const val BOTTOM_SHEET_TYPE = "BOTTOM_SHEET_TYPE"
    }

    /**
     * Launches at once on the calling thread, without EXTRA_CODE.
     */
    fun launchBottomSheetOfType(type: AuthEventType) {
        val intent = buildBottomSheetIntent(context, type)
        context.startActivity(intent)
    }

    private fun buildBottomSheetIntent(context: Context, type: AuthEventType): Intent {
        return Intent(context, uiNavigator.getClassForScreen(UiNavigator.Screen.BOTTOM_SHEET_UI)).apply {
            putExtra(BOTTOM_SHEET_TYPE, type.typeId)
            // NEW_TASK allows starting from a non-activity context; SINGLE_TOP reuses the sheet
            // activity if it is already on top.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Restricts the intent to this app's package.
            setPackage(context.packageName)
        }
    }

    fun launchEmptyActivity() {
        val intent = Intent(context, uiNavigator.getClassForScreen(UiNavigator.Screen.LOCKDOWN_EMPTY_ACTIVITY)).apply {
            // NEW_TASK with CLEAR_TASK empties the existing task before the empty activity starts.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            setPackage(context.packageName)
        }
        context.startActivity(intent)
    }

    fun delayAndRunOnMain(delayMillis: Long = 2000L, block: () -> Unit) {
        // The block runs only if appScope is still active once the delay ends.
        appScope.launch(dispatcherProvider.main()) {
            delay(delayMillis)
            block()
        }
    }

    // Shows the auth-succeeded sheet, then the finish sheet after its own delay
    @JvmOverloads
    fun notifyAuthSuccess(delay: Long = 300L) {
        delayAndRunOnMain(delay) {
            launchBottomSheetOfType(AuthEventType.AUTH_SUCCESS)
            notifyFinish()
        }
    }

    // Shows the auth-failed sheet, then the finish sheet after its own delay
    @JvmOverloads
    fun notifyAuthFailed(delay: Long = 0L) {
        delayAndRunOnMain(delay) {
            launchBottomSheetOfType(AuthEventType.AUTH_FAILED)
            notifyFinish()
        }
    }

    @JvmOverloads
    fun notifyFinish(delay: Long = 1500L) {
        delayAndRunOnMain(delay) {
            launchBottomSheetOfType(AuthEventType.FINISH)
        }
    }

    @JvmOverloads
    fun notifyNfcScan(delay: Long = 100L) {
        delayAndRunOnMain(delay) {
            launchBottomSheetOfType(AuthEventType.NFC_SCAN)
        }
    }

    @JvmOverloads
    fun showBottomSheet(type: AuthEventType, delay: Long = 0L, code: Int = 0) {
        delayAndRunOnMain(delay) {
            val intent = buildBottomSheetIntent(context, type)
            intent.putExtra(EXTRA_CODE, code)
            context.startActivity(intent)
        }
    }

    @JvmOverloads
    fun finishLockdownAuth(lockdownAuthActivityUiHelper: LockdownNavigator, delay: Long = 200L) {
        delayAndRunOnMain(delay) {
            lockdownAuthActivityUiHelper.processUnlockOptions()
        }
    }
}
