/*
 * Adds edge-screen blocking on top of the air-command restrictions through Knox kiosk mode. start
 * applies the parent's restrictions first and then disallows the edge panel; stop lifts the
 * parent's restrictions first and then allows it again.
 */
package lockdown;

import com.google.inject.Inject;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdgeScreenRestrictions extends AirCommandFeature {
    private static final Logger LOG = LoggerFactory.getLogger(EdgeScreenRestrictions.class);

    private final KioskMode kioskMode;

    /**
     * Passed unchanged as the first argument of allowEdgeScreen on both start and stop.
     */
    protected static final int EDGE_PANEL = 0x1f;

    @Inject
    public EdgeScreenRestrictions(final KioskMode kioskMode,
                                  final RestrictionPolicy restrictionPolicy){
        super(kioskMode, restrictionPolicy);
        this.kioskMode = kioskMode;
    }

    /**
     * A SecurityException is logged at debug level and swallowed, so start and stop still finish
     * without the edge change.
     */
    private void setEdgeScreen(final boolean enable) {
        try {
            kioskMode.allowEdgeScreen(EDGE_PANEL, enable);
        } catch (SecurityException e) {
            LOG.debug("Not enough permission", e);
        }
    }

    @Override
    public void start() {
        LOG.debug("start");
        super.start();
        setEdgeScreen(false);
        LOG.debug("end");
    }

    @Override
    public void stop() {
        super.stop();
        setEdgeScreen(true);
    }
}
