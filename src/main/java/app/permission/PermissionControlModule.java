/*
 * Base permission wiring for managed modes, with no version floor. A singleton
 * DefaultPermissionRequester backs both the state and the request interfaces, and results go to
 * PermissionStateReporter.
 */
package app.permission;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("permission-control")
public class PermissionControlModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PermissionResultListener.class).to(PermissionStateReporter.class).in(Singleton.class);
        bind(DefaultPermissionRequester.class).in(Singleton.class);
        bind(PermissionState.class).to(DefaultPermissionRequester.class);
        bind(PermissionRequestHandler.class).to(DefaultPermissionRequester.class);
    }
}
