/*
 * Guice provider that picks the overlay by SDK level: below O it returns the shared
 * StatusBarOverlay singleton, and from O on it returns the LockScreenOverlayManager instance.
 */
package lockdown;

import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class StatusBarOverlayProvider implements Provider<StatusBarOverlay> {
    private final Context context;

    @Inject
    public StatusBarOverlayProvider(final Context context) {
        this.context = context;
    }

    @Override
    public StatusBarOverlay get() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return StatusBarOverlay.getInstance(context);
        }
        return LockScreenOverlayManager.getInstance(context);
    }
}
