/*
 * Base locale module. configure calls the overridable bindLocaleServices and then registers the
 * locale list command. Subclasses change the bindings by overriding bindLocaleServices, and
 * @CallSuper requires any override of configure to call this one.
 */
package locale;

import androidx.annotation.CallSuper;

import com.google.inject.Singleton;

import app.kiosk.LocaleLaunchHandler;

import app.modules.ActionLaunchModule;
import app.modules.ModuleMarker;
import app.modules.ModuleId;

@ModuleMarker
@ModuleId("locale")
public class LocaleModule extends ActionLaunchModule {

    public void bindLocaleServices() {
        // The legacy setter reads the manager through ActivityManagerNative.getDefault.
        bind(LocaleManager.class).to(LegacyLocaleSetter.class).in(Singleton.class);
        bind(ActivityManagerProvider.class).to(ActivityManagerNativeProvider.class);
    }

    @CallSuper
    @Override
    protected void configure() {
        bindLocaleServices();
        getScriptCommandBinder().addBinding(LocaleListCommand.COMMAND_NAME).to(LocaleListCommand.class).in(Singleton.class);
    }
}
