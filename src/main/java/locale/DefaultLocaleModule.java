/*
 * Fallback module that binds LocaleManager to SystemLocaleManager, which reports that it cannot
 * change the locale and always refuses setLocale.
 */
package locale;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("locale")
public class DefaultLocaleModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(LocaleManager.class).to(SystemLocaleManager.class);
    }
}
