/*
 * Guice module for the screen_settings id used in the listed managed-profile recipe groups; it
 * binds ScreenSettings to UnsupportedScreenSettingsManager, whose brightness and timeout reads
 * return failures.
 */
package app.screen;

import com.google.inject.AbstractModule;

import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.ModuleId;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE,
    DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@ModuleId("screen_settings")
public final class ProfileScreenSettingsModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(ScreenSettings.class).to(UnsupportedScreenSettingsManager.class);
  }
}
