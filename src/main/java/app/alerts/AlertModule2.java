/*
 * Adds two battery alert items to the base alert bindings for the device model, vendor and minimum
 * version named in the class annotations. The battery cycle count and battery health collectors
 * are each bound as a singleton under their TYPE_ID.
 */
package app.alerts;

import android.os.Build;

import com.google.inject.Singleton;

import app.collection.BatteryCycleCountCollector;
import app.collection.BatteryHealthCollector;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.ZEBRA_MX321)
@VersionRange(min=Build.VERSION_CODES.KITKAT)
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("alerts")
public class AlertModule2 extends AlertServiceModule
{
    @Override
    protected void bindAlertItems()
    {
        // Calling the parent first keeps whatever alert items it binds, so the two collectors here
        // are added to them rather than replacing them.
        super.bindAlertItems();

        getAlertItemBinder()
                .addBinding(BatteryCycleCountCollector.TYPE_ID)
                .to(BatteryCycleCountCollector.class)
                .in(Singleton.class);

        getAlertItemBinder()
                .addBinding(BatteryHealthCollector.TYPE_ID)
                .to(BatteryHealthCollector.class)
                .in(Singleton.class);
    }
}
