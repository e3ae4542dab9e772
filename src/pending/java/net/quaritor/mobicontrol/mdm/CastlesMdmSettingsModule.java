/*
 * Registers each settings manager under its setting key through the binder from
 * BaseBindingsModule. A setting key then selects the manager class that reads or writes that
 * setting.
 */
package net.quaritor.mobicontrol.mdm;

import vendors.Vendor;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;

@ModuleMarker
@DetectorGroup(Vendor.CASTLES)
@ModuleId("mdm-settings")
public final class CastlesMdmSettingsModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // There are nine bindings, one key per manager class. Every key comes from the manager's
        // KEY constant except the "castles.defaultApp" key.
        getMdmSettingsBinder().addBinding(CastlesModulesMdmSettingsManager.KEY).to(CastlesModulesMdmSettingsManager.class);
        getMdmSettingsBinder().addBinding(CastlesUserPasswordMdmSettingsManager.KEY).to(CastlesUserPasswordMdmSettingsManager.class);
        getMdmSettingsBinder().addBinding(CastlesFactoryPasswordMdmSettingsManager.KEY).to(CastlesFactoryPasswordMdmSettingsManager.class);
        getMdmSettingsBinder().addBinding(CastlesLoginPasswordMdmSettingsManager.KEY).to(CastlesLoginPasswordMdmSettingsManager.class);
        getMdmSettingsBinder().addBinding(CastlesStatusBarMdmSettingsManager.KEY).to(CastlesStatusBarMdmSettingsManager.class);
        // This is the only key written as a literal string instead of a KEY constant. Renaming
        // this key means editing it here.
        getMdmSettingsBinder().addBinding("castles.defaultApp").to(CastlesDefaultAppMdmSettingsManager.class);
        getMdmSettingsBinder().addBinding(CastlesAutoRebootMdmSettingsManager.KEY).to(CastlesAutoRebootMdmSettingsManager.class);
        getMdmSettingsBinder().addBinding(CastlesNtpMdmSettingsManager.KEY).to(CastlesNtpMdmSettingsManager.class);
        getMdmSettingsBinder().addBinding(CastlesDateTimeMdmSettingsManager.KEY).to(CastlesDateTimeMdmSettingsManager.class);
    }
}
