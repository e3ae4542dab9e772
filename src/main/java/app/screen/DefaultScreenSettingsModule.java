/*
 * Same-id module for managed modes; it replaces the base binding with ScreenTimeoutSettingsManager
 * without calling the parent configure.
 */
package app.screen;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("screen_settings")
public final class DefaultScreenSettingsModule extends BaseScreenSettingsModule {
  @Override
  protected void configure() {
    bind(ScreenSettings.class).to(ScreenTimeoutSettingsManager.class);
  }
}
