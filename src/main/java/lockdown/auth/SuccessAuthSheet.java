/*
 * Shows a bottom sheet that confirms a successful authentication. The layout is inflated, then a
 * tick animation is posted to its image once the view exists. Dismissing the sheet finishes the
 * hosting activity. Any exception from the animation is logged and swallowed, so a drawable
 * problem cannot break the sheet.
 */
package lockdown.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SuccessAuthSheet extends BottomSheetFragment {

    private static void playSuccessAnimation(final ImageView ivSuccessTick) {
        try {
            // Clearing the image before setting the resource means each run applies the tick
            // animation resource afresh.
            ivSuccessTick.setImageDrawable(null);
            ivSuccessTick.setImageResource(R.drawable.tick_animation);
            Drawable drawable = ivSuccessTick.getDrawable();

            // Stopping before starting resets an animated vector that may already be running, so
            // it plays from its first frame; other Animatable drawables are only started.
            if (drawable instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) drawable).stop();
                ((AnimatedVectorDrawable) drawable).start();
            } else if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (Exception ex) {
            log.error("Unable to start animation for authentication success UI", ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log.debug("onCreateView called.");

        return inflater.inflate(R.layout.fragment_auth_success_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView ivSuccessTick = view.findViewById(R.id.ivAuthSuccessTick);

        // Posting defers the animation until the view has been attached and laid out, and it is
        // skipped when the layout has no such image.
        if (ivSuccessTick != null)
            ivSuccessTick.post(() -> playSuccessAnimation(ivSuccessTick));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // getActivity returns null once the fragment is detached, so the activity is finished only
        // when one is still present.
        Activity activity = getActivity();
        if (activity != null)
            activity.finish();

        log.debug("onDismiss called.");
    }

    private static final Logger log = LoggerFactory.getLogger(SuccessAuthSheet.class);

    private static final class Companion { }
}
