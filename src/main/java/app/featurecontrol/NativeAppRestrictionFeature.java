/*
 * Turns native-app access on and off by editing the lowest bit (value 1) of the admin's native-app
 * restriction flags in MdmPolicyManager. A read-modify-write leaves every other bit as it was.
 * applyRestriction sets the bit and removeRestriction clears it.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Controls access to native apps through the native app restriction flags of {@link MdmPolicyManager}. */
public class NativeAppRestrictionFeature implements OwnerFeature {
    private static final Logger logger = LoggerFactory.getLogger(NativeAppRestrictionFeature.class);
    /**
     * This is the only bit this class changes.
     */
    private static final int RESTRICTION_FLAG = 1;

    private final MdmPolicyManager mdmPolicyManager;
    private final ComponentName adminComponent;

    @Inject
    public NativeAppRestrictionFeature(MdmPolicyManager mdmPolicyManager, @Admin ComponentName adminComponent) {
        this.mdmPolicyManager = mdmPolicyManager;
        this.adminComponent = adminComponent;
    }

    // clears the restriction flag when available, sets it otherwise
    private void setRestricted(boolean available) {
        logger.debug("{}", available);

        // Reading first preserves other bits: with flags 6 and available false the result is 6 | 1
        // = 7; with flags 7 and available true it is 7 & ~1 = 6.
        int restricted = readRestrictionFlags();
        restricted = available
                ? restricted & ~RESTRICTION_FLAG
                : restricted | RESTRICTION_FLAG;

        writeRestrictionFlags(restricted);
    }

    private int readRestrictionFlags() {
        return mdmPolicyManager.getNativeAppRestricted(adminComponent);
    }

    private void writeRestrictionFlags(int value) {
        mdmPolicyManager.setNativeAppRestricted(adminComponent, value);
    }

    @Override
    public boolean isRestrictionActive() {
        int restrictionFlags = readRestrictionFlags();
        return (restrictionFlags & RESTRICTION_FLAG) == 0;
    }

    @Override
    public void applyRestriction() throws FeatureControlException {
        // false means not available, so the flag bit is set.
        setRestricted(false);
    }

    @Override
    public void removeRestriction() throws FeatureControlException {
        // true means available, so the flag bit is cleared.
        setRestricted(true);
    }
}
