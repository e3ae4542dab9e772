/*
 * Adds edge-screen control to the inherited Samsung kiosk policies. Once the superclass has
 * handled lockdown start, the edge screen is disallowed; once it has handled lockdown end, the
 * edge screen is allowed again.
 */
package lockdown;

import com.google.inject.Inject;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import device.restriction.AirCommandFeature;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlSettingsStorage;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SamsungKioskLockdownProcessor extends SamsungKioskPolicies {
    /**
     * Passed as the first argument of each allowEdgeScreen call made here.
     */
    protected static final int KIOSK_EDGE_SCREEN_ID = 31;
    private static final Logger LOG = LoggerFactory.getLogger(SamsungKioskLockdownProcessor.class);

    /**
     * The same KioskMode given to the superclass, kept here for the edge-screen calls.
     */
    protected final KioskMode kioskMode2;

    @Inject
    SamsungKioskLockdownProcessor(LockdownSettingsStore lockdownSettings,
                                  KioskToggle kioskToggle,
                                  KioskMode kioskMode2,
                                  RestrictionPolicy restrictionPolicy,
                                  ApplicationControlSettingsStorage applicationControlSettings,
                                  AirCommandFeature airCommandFeature) {
        super(lockdownSettings, kioskToggle, kioskMode2, restrictionPolicy, applicationControlSettings, airCommandFeature);
        this.kioskMode2 = kioskMode2;
    }

    /**
     * Only a SecurityException is caught and logged, so a missing permission leaves the
     * edge-screen setting unchanged without failing the lockdown transition; other exceptions
     * propagate.
     */
    private void setEdgeScreenAllowed(boolean allowed) {
        try {
            kioskMode2.allowEdgeScreen(KIOSK_EDGE_SCREEN_ID, allowed);
        } catch (SecurityException e) {
            LOG.error("Not enough permission", e);
        }
    }

    @Override
    public void onLockdownStart() {
        super.onLockdownStart();
        setEdgeScreenAllowed(false);
    }

    @Override
    public void onLockdownEnd() {
        super.onLockdownEnd();
        setEdgeScreenAllowed(true);
    }
}
