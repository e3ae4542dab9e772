/*
 * Binds KeyStoreStatusProvider to TestKeyStatusProvider, with a minimum SDK of UPSIDE_DOWN_CAKE.
 * ReflectiveKeyStoreStatusModule shares this module id but binds the reflective provider.
 */
package app.keystore;

import android.os.Build;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@ModuleId("keystore-status-manager")
public final class KeyStoreStatusModule extends ActionLaunchModule {

	@Override
	protected void configure() {
		bind(KeyStoreStatusProvider.class).to(TestKeyStatusProvider.class);
	}

}
