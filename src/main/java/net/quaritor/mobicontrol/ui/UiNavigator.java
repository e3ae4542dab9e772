package net.quaritor.mobicontrol.ui;

import androidx.annotation.NonNull;

public interface UiNavigator {
    /**
     * Every constant needs a case in UiNavigatorImpl.getClassForScreen, or starting it throws
     * UnexpectedStatusException.
     */
    enum Screen {
        MAIN,
        PENDING_ACTIONS,
        KIOSK,
        SHARED_DEVICE,
        KEY_STORE_UNLOCK,
        LOCKDOWN_PENDING_ACTION,
        FAKE_HOME,

        ACTIVATE_ADMIN,

        DEVICE_PASSWORD_DIALOG,

        INSTALL_DIALOG,

        TERMS_AND_CONDITIONS,

        GENERIC_APP_INSTALLATION,

        SHARED_DEVICE_SESSION_PIN,
        ENFORCE_PASSWORD_EXPIRED,
        IDP_CREDENTIALS_LOGIN,
        BOTTOM_SHEET_UI,

        LOCKDOWN_SESSION_PIN,

        LOCKDOWN_SESSION_NFC,

        LOCKDOWN_EMPTY_ACTIVITY,

        LOCKDOWN_AUTH_PROVIDER_LISTING,

        LOCKDOWN_NFC_AUTH_ACTIVITY,

        LOCKDOWN_NFC_PIN_ATTEMPT_EXHAUST_SCREEN,
    }

    /**
     * Each constant maps to the matching Intent flag in UiNavigatorImplKt; a new constant needs a
     * case there.
     */
    enum Flag {
        ACTIVITY_NEW_TASK,
        ACTIVITY_CLEAR_TOP,
        ACTIVITY_MULTIPLE_TASK,
        ACTIVITY_NO_ANIMATION
    }

    /**
     * Start new {@link android.content.Intent} for given {@link Screen}. Set given {@link Flag}s to {@link android.content.Intent}.
     * By default if no flags provided starts activity on new task.
     */
    void startScreen(@NonNull Screen screen, @NonNull Flag... flags);

    /**
     * Returns the activity class started for the screen.
     */
    Class<?> getClassForScreen(Screen screen);
}
