/*
 * Opens shared-device screens by asking UiNavigator for the activity class of a screen and
 * starting it from any Context.
 */
package app.shareddevice;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ui.UiNavigator;

public class SharedDeviceNavigator {
    private final UiNavigator uiNavigator;

    @Inject
    public SharedDeviceNavigator(UiNavigator uiNavigator) {
        this.uiNavigator = uiNavigator;
    }

    /**
     * NEW_TASK is required when context is not an Activity.
     */
    private Intent createIntent(Context context, UiNavigator.Screen screen) {
        Intent intent = new Intent(context, uiNavigator.getClassForScreen(screen));
        // CLEAR_TOP reuses an existing instance of the screen by removing activities above it
        // instead of stacking a duplicate.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Pins the intent to this app's own package.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    public void showSessionPin(Context context) {
        context.startActivity(createIntent(context, UiNavigator.Screen.SHARED_DEVICE_SESSION_PIN));
    }

    public void showSharedDevice(Context context) {
        context.startActivity(createIntent(context, UiNavigator.Screen.SHARED_DEVICE));
    }
}
