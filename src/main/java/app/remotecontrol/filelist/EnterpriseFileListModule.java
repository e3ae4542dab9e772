/*
 * Guice module for the listed Zebra and Motorola recipe groups: it binds FileLister to the
 * EnterpriseFileLister singleton, so a listing of / also probes sdcard and enterprise, and a
 * listing of /enterprise/ probes usr.
 */
package app.remotecontrol.filelist;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes
@RecipeGroup({DeviceModel2.ZEBRA_EMDK,
    DeviceModel2.ZEBRA_MX321,
    DeviceModel2.ZEBRA_PLUS,
    DeviceModel2.MOTOROLA_MX10,
    DeviceModel2.MOTOROLA_MX11,
    DeviceModel2.MOTOROLA_MX12,
    DeviceModel2.MOTOROLA_MX134,
    DeviceModel2.MOTOROLA_MX321})
@ModuleId("remote-control-file-list")
public final class EnterpriseFileListModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(FileLister.class).to(EnterpriseFileLister.class).in(Singleton.class);
  }
}
