/*
 * Supplies the cellular data bindings for the CellularDataModule base: a MobileDataManager and a
 * BooleanFeatureToggle backed by TelephonyDataFeature. The module is built by hand with a Context
 * because the manager needs one at bind time.
 */
package app.netinfo;

import android.content.Context;
import android.os.Build;

import app.featurecontrol.BooleanFeatureToggle;
import app.featurecontrol.CellularDataModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import featurecontrol.vendor.TelephonyDataFeature;
import mobiledata.MobileDataManager;

@ManagedModes
@RecipeGroup(value = {
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_17,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_110,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_111,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_112,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_113,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_115,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_119,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_127}
)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("disable-cellular-data")
public class DisableCellularDataModule extends CellularDataModule {

    private final Context context;

    public DisableCellularDataModule(Context context) {
        this.context = context;
    }

    @Override
    protected void bindCellularSettings() {
        bindCellularDataController();
        // No scope is given here, so Guice builds a new toggle per injection unless
        // TelephonyDataFeature declares a scope itself.
        bind(BooleanFeatureToggle.class).to(TelephonyDataFeature.class);
    }

    private void bindCellularDataController() {
        // toInstance creates one manager now, and every injection of MobileDataManager receives
        // that same object.
        bind(MobileDataManager.class).toInstance(new MobileDataManager(context));
    }
}
