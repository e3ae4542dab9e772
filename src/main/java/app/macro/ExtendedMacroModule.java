/*
 * Extends the base macro set. It calls the parent's addMacroBindings first, so every base macro
 * stays bound, then adds nine more classes to the same Macro multibinder, including
 * CustomDataVariableReplacer from the customdata package.
 */
package app.macro;

import com.google.inject.multibindings.Multibinder;

import app.customdata.CustomDataVariableReplacer;

public abstract class ExtendedMacroModule extends MacroModule {

    @Override
    protected void addMacroBindings(Multibinder<Macro> macrosBinder) {
        super.addMacroBindings(macrosBinder);

        macrosBinder.addBinding().to(KioskDataMacro.class);
        macrosBinder.addBinding().to(CustomDataVariableReplacer.class);
        macrosBinder.addBinding().to(CustomAttrMacro.class);
        macrosBinder.addBinding().to(EnrolledUserEmailMacro.class);
        macrosBinder.addBinding().to(SsidMacro.class);
        macrosBinder.addBinding().to(IpMacro.class);
        macrosBinder.addBinding().to(MacAddressMacro.class);
        macrosBinder.addBinding().to(HostnameMacro.class);
        macrosBinder.addBinding().to(RssiMacro.class);
    }
}
