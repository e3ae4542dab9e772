/*
 * Builds and fires intents for the kiosk screen and passes main-screen requests back to the
 * navigator. The kiosk screen class is resolved once from the UiNavigator at construction.
 */
package lockdown;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ui.UiNavigator;

public final class KioskActivityLauncher {
    private final Class<?> screenClass;
    private final UiNavigator uiNavigator;

    @Inject
    public KioskActivityLauncher(final UiNavigator uiNavigator) {
        screenClass = uiNavigator.getClassForScreen(UiNavigator.Screen.KIOSK);
        this.uiNavigator = uiNavigator;
    }

    public Class<?> getScreenClass() {
        return screenClass;
    }

    public Intent createIntent(final Context context, final int... flags) {
        final Intent intent = new Intent(context, screenClass);
        // setFlags replaces any existing flags, so NEW_TASK goes first and each caller flag is
        // OR-ed on afterwards. Example: passing NO_ANIMATION yields NEW_TASK | NO_ANIMATION;
        // passing no flags yields NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());

        for (final int flag : flags) {
            intent.addFlags(flag);
        }
        return intent;
    }

    public void startKioskActivity(final Context context, final int... flags) {
        context.startActivity(createIntent(context, flags));
    }

    public void startKioskActivityWithAutoLaunch(final Context context, final int... flags) {
        final Intent intent = createIntent(context, flags);
        // The auto-launch extra is the only difference from startKioskActivity.
        intent.putExtra("enable_auto_launch", true);
        context.startActivity(intent);
    }

    public void showMainScreen() {
        uiNavigator.startScreen(UiNavigator.Screen.MAIN);
    }
}
