package app.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import static app.policy.DeviceModel2.SOTI_MDM10;
import static app.policy.DeviceModel2.SOTI_MDM118;
import static app.policy.DeviceModel2.SOTI_MDM120;
import static app.policy.DeviceModel2.SOTI_MDM122;
import static app.policy.DeviceModel2.SOTI_MDM125;
import static app.policy.DeviceModel2.SOTI_MDM126;
import static app.policy.DeviceModel2.SOTI_MDM127;
import static app.policy.DeviceModel2.SOTI_MDM22;

/**
 * Binds ApiInfoSource to a singleton EnterpriseInfoProvider for the same SOTI_MDM recipe group
 * that ApkVersionModule uses. Each lookup still queries PluginVersionChecker again.
 */
@ManagedModes
@RecipeGroup({SOTI_MDM10, SOTI_MDM118, SOTI_MDM120, SOTI_MDM122, SOTI_MDM125, SOTI_MDM126, SOTI_MDM127, SOTI_MDM22})
@ModuleId("mdm-plugin-info")
public class MdmPluginInfoModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ApiInfoSource.class).to(EnterpriseInfoProvider.class).in(Singleton.class);
    }
}
