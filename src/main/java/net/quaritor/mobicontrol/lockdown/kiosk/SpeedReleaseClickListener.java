/*
 * Toggles between the general kiosk lockdown profile and the speed profile when the speed release
 * control is tapped. It reads the current profile from the HTML provider, publishes a
 * profile-switch message naming the other profile on the message bus, and relabels the control to
 * offer the reverse action. Nothing happens when no profile is loaded or when its type is neither
 * kiosk nor speed.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import lockdown.KioskProfile;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;
import net.quaritor.mobicontrol.lockdown.LockdownMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

public class SpeedReleaseClickListener implements View.OnClickListener {
    private static final Logger LOG = LoggerFactory.getLogger(SpeedReleaseClickListener.class);

    private final Context context;
    private final MessageBus profileSwitcher;
    private final LockdownHtmlProvider lockdownProfileProvider;

    SpeedReleaseClickListener(Context context, MessageBus profileSwitcher, LockdownHtmlProvider lockdownProfileProvider) {
        this.context = context;
        this.profileSwitcher = profileSwitcher;
        this.lockdownProfileProvider = lockdownProfileProvider;
    }

    @Override
    @SuppressLint("VisibleForTests")
    public void onClick(View view) {
        KioskProfile profile = lockdownProfileProvider.getProfile();
        // The text view is looked up inside the clicked view, so the listener must be attached to
        // a view that contains speed_release_text; otherwise the setText calls below fail on null.
        TextView speedReleaseText = view.findViewById(R.id.speed_release_text);
        if (profile != null) {
            if (LockdownMode.KIOSK.getProfileId() == profile.getProfileType()) {
                LOG.debug("Apply speed lockdown profile");
                profileSwitcher.sendMessage(Message2.create("net.quaritor.mobicontrol.lockdown.switch.profile", "speed_profile"));
                // The label changes as soon as the message is sent, without waiting for the switch
                // to be confirmed.
                speedReleaseText.setText(context.getString(R.string.disable_speed_control));
            } else if (LockdownMode.SPEED.getProfileId() == profile.getProfileType()) {
                LOG.debug("Apply General lockdown profile");
                profileSwitcher.sendMessage(Message2.create("net.quaritor.mobicontrol.lockdown.switch.profile", "general_profile"));
                speedReleaseText.setText(context.getString(R.string.enable_speed_control));
            }
        }
    }

}
