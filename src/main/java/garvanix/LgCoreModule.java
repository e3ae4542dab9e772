/*
 * For the LG detector group and the listed LG_MDM recipe models, LGMDMManager is bound to the
 * object that LGMDMManager.getInstance() returns.
 */
package garvanix;

import com.google.inject.AbstractModule;
import com.lge.mdm.LGMDMManager;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
        DeviceModel2.LG_MDM1,
        DeviceModel2.LG_MDM2,
        DeviceModel2.LG_MDM23,
        DeviceModel2.LG_MDM31,
        DeviceModel2.LG_MDM621
})
@DetectorGroup(Vendor2.LG)
@ModuleId("lg-core")
public class LgCoreModule extends AbstractModule {

    @Override
    protected void configure() {
        // getInstance runs once, during configuration, and every injection receives that same
        // object.
        bind(LGMDMManager.class).toInstance(LGMDMManager.getInstance());
    }
}
