/*
 * Guice module with module id file-ops that binds FileWrapperFactory to FileInfoFactory, one
 * instance per injector via Singleton scope.
 */
package fileops;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.storage2.FileInfoFactory;
import app.util2.FileWrapperFactory;

@ManagedModes
@ModuleId("file-ops")
public class FileOpsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(FileWrapperFactory.class).to(FileInfoFactory.class).in(Singleton.class);
    }
}
