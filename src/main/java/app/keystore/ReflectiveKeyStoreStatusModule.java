/*
 * Binds KeyStoreStatusProvider to ReflectiveKeyStoreStatus, under the same module id as
 * KeyStoreStatusModule but with no version range.
 */
package app.keystore;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("keystore-status-manager")
public final class ReflectiveKeyStoreStatusModule extends ActionLaunchModule {

	@Override
	protected void configure() {
		bind(KeyStoreStatusProvider.class).to(ReflectiveKeyStoreStatus.class);
	}

}
