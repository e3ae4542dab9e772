/*
 * Binds MenuIconLoaderApi26, declared for Android O and later under the same module id as its
 * parents.
 */
package lockdown.menu;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("menu-icon-builder")
public class MenuIconModuleApi26 extends MenuIconModule {

    @Override
    protected void configureIconProvider() {
        bind(MenuIconProvider.class).to(MenuIconLoaderApi26.class);
    }
}
