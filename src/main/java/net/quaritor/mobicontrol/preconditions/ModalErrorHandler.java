/*
 * Shows a modal error screen for the first failure it receives, once a context is known. Error and
 * context may arrive in either order, and later ones are ignored, so the screen is launched at
 * most once.
 */
package net.quaritor.mobicontrol.preconditions;

import killswitch.KillSwitch;

import android.content.Context;

public class ModalErrorHandler implements KillSwitch {
    private Throwable error;
    private Context context;

    @Override
    public void accept(final Throwable e) {
        if (error == null) {
            error = e;
            launchIfReady();
        }
    }

    public void setContext(final Context context) {
        if (this.context == null) {
            this.context = context;
            launchIfReady();
        }
    }

    private void launchIfReady() {
        if (context != null && error != null) {
            PreconditionsModalActivity.launch(context, error);
        }
    }
}
