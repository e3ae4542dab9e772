/*
 * Alert module for the listed Samsung MDM versions, adding call statistics sources on top of the
 * base alert item bindings.
 */
package app.alerts;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.collection.DroppedCallsCollector;
import app.collection.MissedCallsCollector;
import app.collection.SuccessCallsCollector;

@DetectorGroup(Vendor2.SAMSUNG)
@RecipeGroup( {DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57} )
@ModuleId("alerts")
public class SamsungAlertModule extends AlertServiceModule{
    @Override
    protected void bindAlertItems() {
        // The base items are registered first. The three new keys come from the collectors' own id
        // constants rather than literal numbers.
        super.bindAlertItems();
        getAlertItemBinder().addBinding(DroppedCallsCollector.DROPPED_CALLS_ID).to(DroppedCallsCollector.class).in(Singleton.class);
        getAlertItemBinder().addBinding(SuccessCallsCollector.TYPE_ID).to(SuccessCallsCollector.class).in(Singleton.class);
        getAlertItemBinder().addBinding(MissedCallsCollector.MISSED_CALLS_ID).to(MissedCallsCollector.class).in(Singleton.class);
    }
}
