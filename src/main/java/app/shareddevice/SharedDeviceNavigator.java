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
     * 335544320 is 0x14000000, which is NEW_TASK (0x10000000) plus CLEAR_TOP (0x04000000).
     * NEW_TASK is required when context is not an Activity.
     */
    private Intent createIntent(Context context, UiNavigator.Screen screen) {
        Intent intent = new Intent(context, uiNavigator.getClassForScreen(screen));
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
        intent.setFlags(335544320);
        // Limits resolution to this app's own package.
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
