package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of capture restriction policy
 */
public class CaptureRestrictionPolicy implements RestrictionFeature {

    private static final Logger LOG = LoggerFactory.getLogger(CaptureRestrictionPolicy.class);

    /**
     * Capture restriction bit in the flags kept by the policy manager.
     */
    private static final int CAPTURE_FLAG = 0x2;

    private final MdmPolicyManager policyManager;
    private final ComponentName adminName;

    @Inject
    public CaptureRestrictionPolicy(MdmPolicyManager policyManager, @Admin ComponentName adminName) {
        this.policyManager = policyManager;
        this.adminName = adminName;
    }

    /**
     * Apply given state of capture restriction
     *
     * Internally this is done by toggling corresponding flag in device restriction status
     * and calling Galmerio API method to update the restriction
     *
     * @param enable {@code true} to clear the capture flag, {@code false} to set it
     */
    private void applyCaptureRestriction(boolean enable) {
        // Only the requested boolean is logged, not the flag values.
        LOG.debug("{}", enable);

        // This is a read-modify-write, so only bit 0x2 changes and other bits are kept. For
        // example, setting turns 0x5 into 0x7 and clearing turns 0x7 into 0x5.
        int restrictionFlags = readCaptureFlags();

        if (enable) {
            restrictionFlags &= ~CAPTURE_FLAG;
        } else {
            restrictionFlags |= CAPTURE_FLAG;
        }

        writeCaptureFlags(restrictionFlags);
    }

    private int readCaptureFlags() {
        return policyManager.getCaptureRestricted(adminName);
    }

    private void writeCaptureFlags(int restrictionFlags) {
        policyManager.setCaptureRestricted(adminName, restrictionFlags);
    }

    @Override
    public boolean isEnabled() {
        return (readCaptureFlags() & CAPTURE_FLAG) == 0;
    }

    @Override
    public void disable() throws FeatureControlException {
        // Passing false sets the capture bit.
        applyCaptureRestriction(false);
    }

    @Override
    public void enable() throws FeatureControlException {
        // Passing true clears the capture bit.
        applyCaptureRestriction(true);
    }
}
