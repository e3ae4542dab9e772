/*
 * Maps each Screen value to the activity class that shows it and launches that activity from the
 * injected context. startScreen gets the class from getClassForScreen and turns the requested
 * flags into Intent bits through UiNavigatorImplKt. It then limits the intent to this app's
 * package and starts it. Given no flags, the launch uses FLAG_ACTIVITY_NEW_TASK, which Android
 * requires when the context is not an activity.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.GenericAppInstallationActivityProxy;
import net.quaritor.mobicontrol.device.security.KeyStoreUnlockActivity;
import net.quaritor.mobicontrol.lockdown.GenericLockdownPendingActionActivity;
import net.quaritor.mobicontrol.lockdown.auth.BottomSheetHostActivity;
import net.quaritor.mobicontrol.lockdown.auth.IdpLoginActivity;
import net.quaritor.mobicontrol.lockdown.auth.LockdownAuthProviderListingActivity;
import net.quaritor.mobicontrol.lockdown.auth.LockdownDeviceSessionPinActivity;
import net.quaritor.mobicontrol.lockdown.auth.LockdownEmptyActivity;
import net.quaritor.mobicontrol.lockdown.auth.LockdownNfcAuthActivity;
import net.quaritor.mobicontrol.lockdown.auth.LockdownNfcPinAttemptExhaustActivity;
import net.quaritor.mobicontrol.lockdown.auth.LockdownSessionNfcActivity;
import net.quaritor.mobicontrol.lockdown.kiosk.FakeHomeActivity;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceActivity;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSessionPinActivity;
import net.quaritor.mobicontrol.tnc.TcActivity;
import net.quaritor.mobicontrol.ui.auth.EnforcePasswordExpiredActivity;

import errors.UnexpectedStatusException;

public final class UiNavigatorImpl implements UiNavigator {

    /**
     * Builds every intent and also starts it, so the context must stay valid for the whole life of
     * this object.
     */
    private final Context context;

    @Inject
    public UiNavigatorImpl(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public Class<?> getClassForScreen(@NonNull UiNavigator.Screen screen) {
        // Every current Screen constant has a case. Adding a constant without a case here makes
        // that screen fail at runtime, and a null screen throws a NullPointerException at the
        // switch.
        switch (screen) {
            case INSTALL_DIALOG:
                return GenericInstallDialogActivity.class;
            case MAIN:
                return MainActivity.class;
            case PENDING_ACTIONS:
                return PendingActionActivity.class;
            case KIOSK:
                return KioskActivity.class;
            case SHARED_DEVICE:
                return SharedDeviceActivity.class;
            case KEY_STORE_UNLOCK:
                return KeyStoreUnlockActivity.class;
            case LOCKDOWN_PENDING_ACTION:
                return GenericLockdownPendingActionActivity.class;
            case FAKE_HOME:
                return FakeHomeActivity.class;
            case ACTIVATE_ADMIN:
                return ActivateAdminActivity.class;
            case DEVICE_PASSWORD_DIALOG:
                return DevicePasswordDialogActivity.class;
            case TERMS_AND_CONDITIONS:
                return TcActivity.class;
            case GENERIC_APP_INSTALLATION:
                return GenericAppInstallationActivityProxy.class;
            case SHARED_DEVICE_SESSION_PIN:
                return SharedDeviceSessionPinActivity.class;
            case ENFORCE_PASSWORD_EXPIRED:
                return EnforcePasswordExpiredActivity.class;
            case IDP_CREDENTIALS_LOGIN:
                return IdpLoginActivity.class;
            case BOTTOM_SHEET_UI:
                return BottomSheetHostActivity.class;
            case LOCKDOWN_SESSION_PIN:
                return LockdownDeviceSessionPinActivity.class;
            case LOCKDOWN_SESSION_NFC:
                return LockdownSessionNfcActivity.class;
            case LOCKDOWN_EMPTY_ACTIVITY:
                return LockdownEmptyActivity.class;
            case LOCKDOWN_AUTH_PROVIDER_LISTING:
                return LockdownAuthProviderListingActivity.class;
            case LOCKDOWN_NFC_AUTH_ACTIVITY:
                return LockdownNfcAuthActivity.class;
            case LOCKDOWN_NFC_PIN_ATTEMPT_EXHAUST_SCREEN:
                return LockdownNfcPinAttemptExhaustActivity.class;
            // Only a Screen constant without a case above reaches this branch.
            default:
                throw new UnexpectedStatusException();
        }
    }

    @Override
    public void startScreen(@NonNull UiNavigator.Screen screen, @NonNull UiNavigator.Flag... flags) {
        // The class is resolved first, so an unmapped screen throws before any intent is started.
        final Intent intent = new Intent(context, getClassForScreen(screen));
        // For example, CLEAR_TOP and NO_ANIMATION produce just those two bits. NEW_TASK is added
        // only when the flag list is empty.
        intent.addFlags(UiNavigatorImplKt.getAsIntentFlags(flags));
        // The intent already names its class directly; setting the package also restricts it to
        // this app.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }
}
