/*
 * Registers the macro implementations with Guice in two sets and binds MacroExpander as a
 * singleton. configure creates the Macro set qualified by InternalMacros and passes it to the
 * overridable addMacroBindings. It then builds a separate BaseMacro set, qualified by
 * ExportedMacros, that holds only the three SD card macros. Subclasses extend the Macro set by
 * overriding addMacroBindings and calling super, or change its qualifier by overriding
 * createMacroMultibinder. The three SD card macros are bound in both sets.
 */
package app.macro;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

public abstract class MacroModule extends AbstractModule {

    private void bindSdCardMacros() {
        // This set is separate from the Macro set, so its members are injected only where a
        // Set<BaseMacro> qualified by ExportedMacros is requested.
        final Multibinder<BaseMacro> binder = Multibinder.newSetBinder(binder(), BaseMacro.class, ExportedMacros.class);

        binder.addBinding().to(RemovableSdCardMacro.class);
        binder.addBinding().to(InternalSdCardMacro.class);
        binder.addBinding().to(RemovableSdCardFilesDirMacro.class);
    }

    /**
     * Expects the multibinder from createMacroMultibinder. An override that does not call super
     * drops every macro listed here.
     */
    protected void addMacroBindings(Multibinder<Macro> macrosBinder) {
        macrosBinder.addBinding().to(ImeiMacro.class);
        macrosBinder.addBinding().to(PersonalizedDeviceNameMacro.class);
        macrosBinder.addBinding().to(SiteNameMacro.class);
        macrosBinder.addBinding().to(SdCardMacro.class);
        macrosBinder.addBinding().to(InternalSdCardMacro.class);
        macrosBinder.addBinding().to(RemovableSdCardMacro.class);
        macrosBinder.addBinding().to(RemovableSdCardFilesDirMacro.class);
        macrosBinder.addBinding().to(SerialNumberMacro.class);
        macrosBinder.addBinding().to(TempMacro.class);
        macrosBinder.addBinding().to(UsernameMacro.class);
        macrosBinder.addBinding().to(FileSyncMacro.class);
        macrosBinder.addBinding().to(PhoneNumberMacro.class);
        macrosBinder.addBinding().to(PackageNameMacro.class);
        macrosBinder.addBinding().to(AppDataMacro.class);
        macrosBinder.addBinding().to(LogPathMacro.class);
        macrosBinder.addBinding().to(SharedDataMacro.class);
        macrosBinder.addBinding().to(DownloadsMacro.class);
        macrosBinder.addBinding().to(AppNameMacro.class);
        macrosBinder.addBinding().to(McdsListMacro.class);
        macrosBinder.addBinding().to(BatteryLevelMacro.class);
        macrosBinder.addBinding().to(DeviceNameMacro.class);
        macrosBinder.addBinding().to(McDeviceNameMacro.class);
        macrosBinder.addBinding().to(EnrolledUserDomainMacro.class);
        macrosBinder.addBinding().to(EnrolledUserUpnMacro.class);
        macrosBinder.addBinding().to(EnrolledUserNameMacro.class);
        macrosBinder.addBinding().to(ImsiMacro.class);
        macrosBinder.addBinding().to(ManufacturerMacro.class);
        macrosBinder.addBinding().to(ModelMacro.class);
        macrosBinder.addBinding().to(PlatformMacro.class);
        macrosBinder.addBinding().to(OsVersionMacro.class);
        macrosBinder.addBinding().to(DeviceIdMacro.class);
        macrosBinder.addBinding().to(DeviceDateTimeMacro.class);
        macrosBinder.addBinding().to(IccidMacro.class);
        macrosBinder.addBinding().to(AgentVersionCodeMacro.class);
        macrosBinder.addBinding().to(AgentVersionNameMacro.class);
        macrosBinder.addBinding().to(OemVersionMacro.class);
        macrosBinder.addBinding().to(CellProviderMacro.class);
    }

    @Override
    protected void configure() {
        addMacroBindings(createMacroMultibinder());

        bindSdCardMacros();

        // Singleton scope gives every injection point one shared MacroExpander.
        bind(MacroExpander.class).in(Singleton.class);
    }

    protected Multibinder<Macro> createMacroMultibinder() {
        // Multibinder.newSetBinder with the same type and qualifier contributes to one set;
        // configure calls this exactly once.
        return Multibinder.newSetBinder(binder(), Macro.class, InternalMacros.class);
    }
}
