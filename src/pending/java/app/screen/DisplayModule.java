/*
 * Guice module for the display id that binds DisplayProvider to WindowDisplayProvider by default,
 * and to NativeDisplayProvider where the RemoteControlBinding annotation is requested.
 */
package app.screen;

import com.google.inject.AbstractModule;

import app.remotecontrol.RemoteControlBinding;
import app.remotecontrol.NativeDisplayProvider;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("display")
public final class DisplayModule extends AbstractModule {

  @Override
  protected void configure() {
    bind(DisplayProvider.class).to(WindowDisplayProvider.class);
    bind(DisplayProvider.class).annotatedWith(RemoteControlBinding.class).to(NativeDisplayProvider.class);
  }
}
