/*
 * Builds and shows the kiosk actions dialog, with an admin-mode row, an optional refresh row and
 * an optional shared-device login or logout row. Settings are read inside withContext blocks on
 * contexts from the injected CatalogSource. The row callbacks run later, when a row is tapped.
 * Every shared-device path ends by calling the caller's onDialogActionClick, except when
 * runIfConfigured drops the action.
 */
package kiosk.presenter

import android.app.Activity
import android.content.DialogInterface
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.catalog.provider.CatalogSource
import app.dialog.IconType
import app.kiosk.DialogController
import app.shareddevice.SharedDeviceNavigator
import app.shareddevice.SharedDeviceSessionHandler
import toast.ToastManager
import app.util3.BooleanKt.isFalse
import com.google.inject.Inject
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder

class KioskAdminDialogPresenter @Inject constructor(
    private val sharedDeviceManager: SharedDeviceManager,
    private val lockdownStorage: LockdownSettingsStore,
    private val azureSsoAuthenticator: SharedDeviceSessionHandler,
    private val toastManager: ToastManager,
    private val sharedDeviceActivityUiHelper: SharedDeviceNavigator,
    private val dispatcherProvider: CatalogSource
) : DialogController {
    /**
     * The whole body runs on the idleCatalog context and returns the dialog already shown. The
     * admin row is always added first, so its position never depends on settings.
     */
    override suspend fun showDialog(
        activity: Activity,
        onAdminModeClick: () -> Unit,
        onRefreshClick: () -> Unit,
        onDialogActionClick: () -> Unit
    ): AlertDialog = withContext(dispatcherProvider.idleCatalog()) {
        val builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(activity)
            .setTitle(R.string.ActionsTitle)
            .setIcon(IconType.NONE)
            .addListRow(
                R.drawable.ic_device_config_agent_mode,
                R.string.kiosk_menu_admin
            ) { _, _ ->
                onAdminModeClick()
            }

        // The refresh row is added only when isFalse holds for the snap-home-screen setting.
        val isMcLockdown = withContext(dispatcherProvider.unavailableCatalog()) {
            isFalse(lockdownStorage.isSnapHomeScreen())
        }
        if (isMcLockdown) {
            builder.addListRow(
                R.drawable.ic_refresh,
                R.string.kiosk_menu_refresh
            ) { _, _ ->
                onRefreshClick()
            }
        }

        // Must run before show so the shared-device row is part of the built dialog.
        addSharedDeviceItemsToPopup(builder, activity, onDialogActionClick)
        builder.show()
    }

    private suspend fun addSharedDeviceItemsToPopup(
        alertDialogContentBuilder: AlertDialogContentBuilder,
        activity: Activity,
        onDialogActionClick: () -> Unit
    ) {
        // The label and icon come from the same logged-in check, so a shared user sees logout text
        // with the logout icon and anyone else sees login.
        @StringRes val textId =
            if (sharedDeviceManager.isLoggedInAsSharedUser()) R.string.dialog_logout else R.string.dialog_login
        @DrawableRes val iconId =
            if (sharedDeviceManager.isLoggedInAsSharedUser()) R.drawable.ic_nav_logout else R.drawable.ic_nav_login

        // True only when kiosk auth is off and local login is required; in every other case no
        // shared-device row is added.
        val isAuthEnabled = withContext(dispatcherProvider.unavailableCatalog()) {
            !lockdownStorage.isKioskAuthEnabled() && sharedDeviceManager.isLocalLoginRequired()
        }
        if (!isAuthEnabled) {
            return
        }

        val isSsoAzure = withContext(dispatcherProvider.unavailableCatalog()) {
            sharedDeviceManager.isAzureUser()
        }
        // There are three outcomes. A logged-in Azure user gets logout, an Azure user who is not
        // logged in gets Azure authentication, and a non-Azure user gets the shared-device screen.
        // Only the last two pass through runIfConfigured.
        if (isSsoAzure) {
            if (sharedDeviceManager.isLoggedInAsSharedUser()) {
                alertDialogContentBuilder.addListRow(iconId, textId) { dialog, which ->
                    logoutOnConfirm(onDialogActionClick, dialog, which)
                }
            } else {
                alertDialogContentBuilder.addListRow(iconId, textId) { dialog, which ->
                    authenticateWithAzureOnConfirm(activity, onDialogActionClick, dialog, which)
                }
            }
        } else {
            alertDialogContentBuilder.addListRow(iconId, textId) { dialog, which ->
                openSharedDeviceOnConfirm(activity, onDialogActionClick, dialog, which)
            }
        }
    }

    /**
     * Logout is not gated by runIfConfigured, so it runs whatever the managed-logout support
     * reports.
     */
    private fun logoutOnConfirm(
        onDialogActionClick: () -> Unit,
        dialog: DialogInterface?,
        which: Int
    ) {
        azureSsoAuthenticator.logout()
        onDialogActionClick()
    }

    private fun authenticateWithAzureOnConfirm(
        activity: Activity,
        onDialogActionClick: () -> Unit,
        dialog: DialogInterface?,
        which: Int
    ) {
        runIfConfigured { authenticateWithAzure(activity, onDialogActionClick) }
    }

    private fun authenticateWithAzure(
        activity: Activity,
        onDialogActionClick: () -> Unit
    ) {
        azureSsoAuthenticator.applyToActivity(activity)
        onDialogActionClick()
    }

    private fun openSharedDeviceOnConfirm(
        activity: Activity,
        onDialogActionClick: () -> Unit,
        dialog: DialogInterface?,
        which: Int
    ) {
        runIfConfigured { openSharedDevice(activity, onDialogActionClick) }
    }

    private fun openSharedDevice(
        activity: Activity,
        onDialogActionClick: () -> Unit
    ) {
        sharedDeviceActivityUiHelper.showSharedDevice(activity)
        onDialogActionClick()
    }

    /**
     * When managed logout is reported as supported, it shows the wrong-configuration toast and
     * skips the wrapped action, so the caller's onDialogActionClick is not reached. Otherwise it
     * runs the action passed in, which is a wrapper here and not the caller's callback.
     */
    private fun runIfConfigured(onDialogActionClick: () -> Unit) {
        if (sharedDeviceManager.isManagedLogoutSupported()) {
            toastManager.showToast(R.string.sso_wrong_configuration)
            return
        }
        onDialogActionClick()
    }
}
