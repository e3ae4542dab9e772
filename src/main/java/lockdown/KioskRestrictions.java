/*
 * Applies basic kiosk restrictions through Samsung Knox. start blocks the task manager, hides the
 * system bar and stops the status bar from expanding; stop reverses the same three settings in the
 * same order.
 */
package lockdown;

import com.google.inject.Inject;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for handling basic kiosk lockdown restrictions through the Samsung KNOX API.
 */
public class KioskRestrictions extends NoOpLockdownListener {
    private static final Logger LOG = LoggerFactory.getLogger(KioskRestrictions.class);

    private final KioskMode kioskMode;

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public KioskRestrictions(final KioskMode kioskMode,
                             final RestrictionPolicy restrictionPolicy) {
        this.kioskMode = kioskMode;
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public void start() {
        LOG.debug("start");
        // Exceptions from these Knox calls are not caught here, so a failure skips the remaining
        // calls and reaches the caller.
        kioskMode.allowTaskManager(false);
        kioskMode.hideSystemBar(true);
        restrictionPolicy.allowStatusBarExpansion(false);
        LOG.debug("end");
    }

    @Override
    public void stop() {
        LOG.debug("start");
        kioskMode.allowTaskManager(true);
        kioskMode.hideSystemBar(false);
        restrictionPolicy.allowStatusBarExpansion(true);
        LOG.debug("end");
    }
}
