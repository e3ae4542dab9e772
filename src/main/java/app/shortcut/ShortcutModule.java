/*
 * Guice module for the listed Motorola models that binds ShortcutManager2 and registers
 * ShortcutCommand as the "bindshortcut" script command.
 */
package app.shortcut;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup({DeviceModel2.MOTOROLA_MX134, DeviceModel2.MOTOROLA_MX321})
@DetectorGroup(Vendor2.MOTOROLA)
@ModuleId("shortcut")
public class ShortcutModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(ShortcutManager2.class);

        // ZebraShortcutModule uses the same command name and module id but registers
        // BindShortcutCommand.
        getScriptCommandBinder().addBinding(ShortcutCommand.COMMAND_NAME)
                                .to(ShortcutCommand.class);
    }
}
