/*
 * Guice module that binds PermissionSetter to NativePermissionSetter.
 */
package app.storage2;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId(value = "file-permission")
public final class FilePermissionModule
extends AbstractModule {

    @Override
    protected void configure() {
        bind(PermissionSetter.class).to(NativePermissionSetter.class);
    }
    
}
