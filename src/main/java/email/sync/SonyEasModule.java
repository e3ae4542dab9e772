/*
 * Exchange module for a set of vendor MDM recipe groups. Its account-handler hook binds
 * EasAccountService to the inventory-backed account manager as a singleton, so the service can
 * also report the EAS device id.
 */
package email.sync;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SONY_MDM7,DeviceModel2.SONY_MDM71,DeviceModel2.SONY_MDM8})
@DetectorGroup(Vendor2.SONY)
@ModuleId(value = "exchange")
public class SonyEasModule extends SonyExchangeModule {

    @Override
    protected void bindAccountHandler() {
        bind(EasAccountService.class).to(SonyInventoryAccountManager.class).in(Singleton.class);
    }

}
