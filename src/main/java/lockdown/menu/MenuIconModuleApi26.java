package lockdown.menu;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = 26)
@ModuleId("menu-icon-builder")
public class MenuIconModuleApi26 extends MenuIconModule {

    /**
     * Overrides the parent so this variant supplies MenuIconLoaderApi26 instead.
     */
    @Override
    protected void configureIconProvider() {
        bind(MenuIconProvider.class).to(MenuIconLoaderApi26.class);
    }
}
