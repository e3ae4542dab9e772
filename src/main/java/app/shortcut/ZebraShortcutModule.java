/*
 * Guice module for the Zebra model that registers BindShortcutCommand as the "bindshortcut" script
 * command; it binds no ShortcutManager2, because that command works through SettingsController.
 */
package app.shortcut;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup(DeviceModel2.ZEBRA_MX321)
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("shortcut")
public class ZebraShortcutModule extends BaseBindingsModule {
    @Override protected void configure() {
        getScriptCommandBinder()
                .addBinding(BindShortcutCommand.COMMAND_NAME)
                .to(BindShortcutCommand.class);
    }
}
