/*
 * Binds SetupSource to one shared McSetupFinder. AfwMcSetupModule uses the same module id but
 * binds EnrollmentInputMcSetupFinder.
 */
package app.agent;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("mc-setup-finder")
public class McSetupFinderModule
        extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(SetupSource.class)
                .to(McSetupFinder.class)
                .in(Singleton.class);
    }
}
