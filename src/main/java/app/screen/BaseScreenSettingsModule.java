/*
 * Guice module for the screen_settings id that binds ScreenSettings to SystemScreenSettings.
 */
package app.screen;

import com.google.inject.AbstractModule;

import app.modules.ModuleId;

@ModuleId("screen_settings")
public class BaseScreenSettingsModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(ScreenSettings.class).to(SystemScreenSettings.class);
  }
}
