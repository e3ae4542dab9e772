/*
 * Application-control module for LG_MDM621 devices running Android N or later, under module id
 * "app-control". It keeps every binding from LgBaseApplicationControlModule and adds
 * ApplicationControlManager bound to LgApplicationControlManager as a singleton.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.LG_MDM621)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.LG)
@ModuleId("app-control")
public class GalbeRiaV621ApplicationControlModule extends LgBaseApplicationControlModule {
  @Override
  protected void configure() {
    // Runs the base configuration first, so this module only adds the control-manager binding to
    // the shared LG bindings.
    super.configure();
    bind(ApplicationControlManager.class).to(LgApplicationControlManager.class).in(Singleton.class);
  }
}
