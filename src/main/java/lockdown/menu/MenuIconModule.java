package lockdown.menu;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = 21)
@ModuleId("menu-icon-builder")
public class MenuIconModule extends MenuIconBaseModule {

    /**
     * Replaces the base binding so this variant supplies MenuIconLoaderApi21.
     */
    @Override
    protected void configureIconProvider() {
        bind(MenuIconProvider.class).to(MenuIconLoaderApi21.class);
    }
}
