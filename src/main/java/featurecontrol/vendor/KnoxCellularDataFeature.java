package featurecontrol.vendor;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * The DisableCellularData step on a Samsung device owner (written: DisableCellularDataModule binds
 * it): Knox's cellular data restriction, as the module id's other steps switch cellular data.
 */
public class KnoxCellularDataFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public KnoxCellularDataFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableCellularData"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        if (!restrictionPolicy.setCellularData(!enabled)) {
            throw new FeatureControlException("Knox refused the cellular data restriction");
        }
    }

    @Override
    public Boolean currentFeatureState() {
        return !restrictionPolicy.isCellularDataAllowed();
    }
}
