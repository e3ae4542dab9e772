/*
 * Binds the menu icon provider to MenuIconLoader; subclasses override configureIconProvider to
 * pick another implementation.
 */
package lockdown.menu;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("menu-icon-builder")
public class MenuIconBaseModule extends AbstractModule {

    /**
     * Overridden by MenuIconModule and MenuIconModuleApi26.
     */
    protected void configureIconProvider() {
        bind(MenuIconProvider.class).to(MenuIconLoader.class);
    }

    @Override
    protected void configure() {
        configureIconProvider();
    }
}
