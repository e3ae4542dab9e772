/*
 * Turns a command URI into a direct call intent whose tel: data comes from the URI's host, then
 * starts it through the base class. If starting throws, it shows a message that the phone is
 * unavailable.
 */
package app.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.core.R;

import toast.ToastManager;

/**
 * Places a call to the number given as the host of the URI
 */
public class DialerLauncher extends UriLaunchHandler {

    public static final String telScheme = "tel:";
    public static final String dialAction = "dial";

    @Inject
    public DialerLauncher(ApplicationStartManager applicationStartManager, ToastManager messenger) {
        super(applicationStartManager, messenger);
    }

    private static Intent buildCallIntent(Uri phoneNumber) {
        Intent result = new Intent(Intent.ACTION_CALL);
        // Only the host is kept, so a URI whose host is 5551234 yields tel:5551234, and its path
        // and query are dropped.
        result.setData(Uri.parse(telScheme + phoneNumber.getHost()));
        result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return result;
    }

    private void dialNumber(Context context, Uri url) {
        startIntent(context, buildCallIntent(url));
    }

    @Override
    public boolean launch(Activity activity, Uri commandUrl) {
        try {
            dialNumber(activity, commandUrl);
        } catch (Exception e) {
            showMessage(activity.getString(R.string.kiosk_phone_not_avail));
        }
        // Returns true even when the call failed, because the failure has already been shown to
        // the user.
        return true;
    }
}
