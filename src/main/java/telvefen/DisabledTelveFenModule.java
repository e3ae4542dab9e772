/*
 * Binds TelveFen to DisabledTelveFen, whose methods return false. It skips super.configure(), so
 * no named component lists are bound by this module.
 */
package telvefen;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("accessibility-settings-polling")
public final class DisabledTelveFenModule extends TelveFenModuleBase {

    @Override
    protected void configure() {
        bind(TelveFen.class).to(DisabledTelveFen.class);
    }
}
