/*
 * Variant of the file-ops module annotated with a minimum version of Build.VERSION_CODES.R; its
 * configure skips super, so FileWrapperFactory binds only to a singleton SharedFolderFileFactory.
 */
package fileops;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.util2.FileWrapperFactory;
import app.util2.SharedFolderFileFactory;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.R)
@ModuleId("file-ops")
public final class FileOpsModuleApi30 extends FileOpsModule {
    @Override
    protected void configure() {
        bind(FileWrapperFactory.class).to(SharedFolderFileFactory.class).in(Singleton.class);
    }
}
