package app.kiosk;

import android.app.Activity;
import android.net.Uri;

import com.google.inject.Inject;

import app.shareddevice.SharedDeviceNavigator;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import toast.ToastManager;

/**
 * The "shared-device" scheme: opens the shared device sign-in screen.
 */
public class SharedDeviceLauncher extends UriLaunchHandler {
    private final SharedDeviceNavigator sharedDeviceNavigator;

    @Inject
    public SharedDeviceLauncher(ApplicationStartManager applicationStartManager,
                                ToastManager toastManager,
                                SharedDeviceNavigator sharedDeviceNavigator) {
        super(applicationStartManager, toastManager);
        this.sharedDeviceNavigator = sharedDeviceNavigator;
    }

    @Override
    boolean launch(Activity activityContext, Uri uri) {
        sharedDeviceNavigator.showSharedDevice(activityContext);
        return true;
    }
}
