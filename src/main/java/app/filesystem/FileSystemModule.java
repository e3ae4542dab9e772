/*
 * Default Guice module for the file system. It binds the file store, folder permissions and
 * downloads to single shared instances, makes PathChecker and FileSaverHelper singletons and
 * routes downloads through FileSaverRouter.
 */
package app.filesystem;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.util2.AndroidFolderPermissions;
import app.util2.FolderPermissionProvider;

import app.storage2.FileOperations;
import app.storage2.FileOperationsApi;
import app.storage2.FileStore;
import app.storage2.FileStoreApi;

import comm.asyncfile.DownloadHandler;
import comm.asyncfile.FileSaverHelper;
import comm.asyncfile.FileSaverRouter;
import comm.asyncfile.PathChecker;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("file-system")
public class FileSystemModule extends AbstractModule {
    @Override
    protected void configure() {
        this.bind(FileStoreApi.class).to(FileStore.class).in(Singleton.class);
        this.bind(FolderPermissionProvider.class).to(AndroidFolderPermissions.class).in(Singleton.class);
        // Left unscoped, so each injection gets a new FileOperations.
        this.bind(FileOperationsApi.class).to(FileOperations.class);
        this.bind(PathChecker.class).in(Singleton.class);
        this.bind(FileSaverHelper.class).in(Singleton.class);
        this.bind(DownloadHandler.class).to(FileSaverRouter.class).in(Singleton.class);
    }
}
