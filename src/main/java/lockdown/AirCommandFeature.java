/*
 * Extends the multi-window kiosk restrictions so that Knox air command mode is turned off after
 * the parent's start and turned back on after the parent's stop.
 */
package lockdown;

import com.google.inject.Inject;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AirCommandFeature extends MultiWindowKioskRestrictions {
    private final static Logger logger = LoggerFactory.getLogger(AirCommandFeature.class);
    private final KioskMode kioskMode;

    @Inject
    public AirCommandFeature(final KioskMode kioskMode, RestrictionPolicy restrictionPolicy) {
        super(kioskMode, restrictionPolicy);
        this.kioskMode = kioskMode;
    }

    private void setAirCommandMode(final boolean enable) {
        logger.debug("Air command and Air View set to: {}", enable);
        try {
            boolean airCommand = kioskMode.allowAirCommandMode(enable);
            logger.debug("result: {}", airCommand);
        } catch (NoSuchMethodError e) {
            logger.warn("AirCommand is not supported", e);
        } catch (Exception e) {
            logger.warn("AirCommand is not available", e);
        }
    }

    @Override
    public void start() {
        logger.debug("start");
        super.start();
        setAirCommandMode(false);  // disallow Air Command mode
        logger.debug("end");
    }

    @Override
    public void stop() {
        super.stop();
        setAirCommandMode(true);  // allow Air Command mode again
    }
}
