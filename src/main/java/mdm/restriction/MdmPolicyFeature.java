/*
 * Shared logic for boolean features that own a set of bits in an integer restriction mask.
 * Subclasses supply how the whole mask is read and written. This class reads first and writes back
 * the mask with only its own flags changed, and counts the feature as on when any of those flags
 * is set.
 */
package mdm.restriction;

import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class MdmPolicyFeature extends SettingsBooleanFeature {
    private static final Logger LOG = LoggerFactory.getLogger(MdmPolicyFeature.class);
    private final int flags;

    protected MdmPolicyFeature(SettingsStorage settingsStorage, SettingsKey settingKey, int flags) {
        super(settingsStorage, settingKey);
        this.flags = flags;
    }

    @Override
    protected void setFeatureState(boolean featureState) {
        LOG.debug("{}", featureState);
        // Sets or clears this feature's bits, keeping the other bits of the mask
        int current = readRestriction();
        // Example with current 0b0101 and flags 0b0011: true writes 0b0111, false writes 0b0100;
        // with flags 0 the mask is written back unchanged.
        applyRestriction(featureState ? current | flags : current & ~flags);
    }

    @Override
    public Boolean currentFeatureState() {
        // Any one set flag counts: with flags 0b0011 a mask of 0b0001 reports true, and with flags
        // 0 the result is always false.
        return (readRestriction() & flags) != 0;
    }

    protected abstract int readRestriction();

    protected abstract void applyRestriction(int restrictions);

}
