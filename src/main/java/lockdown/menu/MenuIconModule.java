/*
 * Binds MenuIconLoaderApi21 instead, declared for Lollipop and later under the same module id as
 * the base.
 */
package lockdown.menu;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("menu-icon-builder")
public class MenuIconModule extends MenuIconBaseModule {

    @Override
    protected void configureIconProvider() {
        bind(MenuIconProvider.class).to(MenuIconLoaderApi21.class);
    }
}
