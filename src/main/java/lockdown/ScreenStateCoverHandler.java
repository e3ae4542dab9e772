/*
 * Status bar processor subscriber that changes how screen broadcasts are handled. Screen-off
 * messages are ignored, and screen-on and user-present messages adjust the status bar cover view
 * before scheduling a delayed cover update through the inherited scheduleDelayedCoverUpdate. It
 * keeps its own references to the context, cover view and settings store that it also passes to
 * the parent.
 */
package lockdown;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.display.DisplayManager;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.catalog.provider.CatalogSource;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import kotlinx.coroutines.CoroutineScope;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class ScreenStateCoverHandler extends Generic50LockdownStatusBarProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(ScreenStateCoverHandler.class);
    /**
     * Empty holder with a private constructor, whose only instance is this static field.
     */
    public static final Companion Companion = new Companion();
    private final Context context7;
    private final StatusBarOverlay lockdownStatusBarCoverView;
    private final LockdownSettingsStore lockdownStorage2;

    @Inject
    public ScreenStateCoverHandler(Context context,
                                   StatusBarOverlay lockdownStatusBarCoverView,
                                   KeyguardManager keyGuardManager,
                                   DisplayManager displayManager,
                                   LockdownSettingsStore lockdownStorage,
                                   CoroutineScope appScope,
                                   CatalogSource dispatcherProvider) {
        super(context, lockdownStatusBarCoverView, keyGuardManager, displayManager, lockdownStorage, appScope, dispatcherProvider);
        this.context7 = context;
        this.lockdownStatusBarCoverView = lockdownStatusBarCoverView;
        this.lockdownStorage2 = lockdownStorage;
    }

    @Override
    public void onBroadcastReceived(Message2 message) {
        // The screen-off check comes first and shuts out the rest, so a message that also names
        // another destination still does nothing. The parent's onBroadcastReceived is never
        // called, so messages of other kinds are dropped here.
        if (message.hasDestination("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF")) {
            LOG.debug("SUNMI ignore SCREEN_OFF broadcast");
        } else {
            // The screen-on and user-present checks are separate, so a message naming both
            // refreshes the height, collapses the overlay and schedules the delayed update twice.
            if (message.hasDestination("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON")) {
                // The status bar height is recalculated from the stored settings before the
                // delayed update is scheduled.
                this.lockdownStatusBarCoverView.refreshStatusBarHeight(this.context7, this.lockdownStorage2);
                this.scheduleDelayedCoverUpdate();
            }

            if (message.hasDestination("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT")) {
                // On user-present the overlay is collapsed first, and the cover update is only
                // scheduled after that.
                this.lockdownStatusBarCoverView.collapseOverlay();
                this.scheduleDelayedCoverUpdate();
            }

        }
    }


    public static final class Companion {
        private Companion() {
        }

    }
}
