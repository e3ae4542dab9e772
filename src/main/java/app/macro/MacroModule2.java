/*
 * Adds the ESN macro to the inherited macro bindings. Calling super first keeps every binding from
 * ExtendedMacroModule in the set.
 */
package app.macro;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import com.google.inject.multibindings.Multibinder;

@ManagedModes
@ModuleId("macro")
public class MacroModule2 extends ExtendedMacroModule {

    @Override
    protected void addMacroBindings(final Multibinder<Macro> binder) {
        super.addMacroBindings(binder);
        binder.addBinding().to(EsnMacro.class);
    }
}
