/*
 * Adds multi-window blocking to the base kiosk restrictions. start applies the parent's
 * restrictions and then disallows multi-window mode; stop lifts them and then allows it again.
 */
package lockdown;

import com.google.inject.Inject;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiWindowKioskRestrictions extends KioskRestrictions {
    private static final Logger LOG = LoggerFactory.getLogger(MultiWindowKioskRestrictions.class);

    private final KioskMode kioskMode;

    @Inject
    public MultiWindowKioskRestrictions(KioskMode kioskMode, RestrictionPolicy restrictionPolicy) {
        super(kioskMode, restrictionPolicy);
        this.kioskMode = kioskMode;
    }

    /**
     * Returns the Knox result. When the Knox library lacks allowMultiWindowMode, it catches the
     * NoSuchMethodError and returns false so start and stop still complete. The debug line logs
     * the requested state, not the result.
     */
    private boolean setMultiWindowMode(final boolean enable) {
        boolean result = false;

        try {
            result = kioskMode.allowMultiWindowMode(enable);
            LOG.debug("multiWindowMode state: {}", enable);
        } catch (NoSuchMethodError e) {
            LOG.debug("Does not support allowMultiWindowMode", e);
        }
        return result;
    }


    @Override
    public void start() {
        super.start();
        boolean result = setMultiWindowMode(false);
        LOG.debug("multiWindowMode disable, result: {}", result);
    }

    @Override
    public void stop() {
        super.stop();
        boolean result = setMultiWindowMode(true);
        LOG.debug("multiWindowMode enable, result: {}", result);
    }
}
