/*
 * Guice module that routes the file store and file operations through SD card aware classes.
 * configure replaces the parent's bindings without calling super. As a result, FileSystemModule's
 * PathChecker and FileSaverHelper bindings are not made here, and downloads go to
 * SdCardFileManagerFactory. The file store binding sits in bindFileHelpers, so a subclass can swap
 * it while keeping the rest.
 */
package app.filesystem;

import android.content.Context;
import android.os.Build;

import com.google.inject.Singleton;

import app.util2.AndroidFolderPermissions;
import app.util2.FolderPermissionProvider;

import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;

import app.sdcard.SdCardFileApi;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import comm.asyncfile.DownloadHandler;

import file.sdcard.SdCardFileManagerFactory;

@ManagedModes
@RecipeGroup({DeviceModel2.SOTI_MDM118})
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup({Vendor2.GOOGLE})
@ModuleId("file-system")
public class FileSystemBaseModule extends FileSystemModule {
   private final Context context;

   public FileSystemBaseModule(Context context) {
      this.context = context;
   }

   protected void bindFileHelpers() {
      this.bind(FileStoreApi.class).to(SdCardFileOperations.class).in(Singleton.class);
   }

   @Override
   protected void configure() {
      this.bindFileHelpers();
      this.bind(FolderPermissionProvider.class).to(AndroidFolderPermissions.class).in(Singleton.class);
      this.bind(FileOperationsApi.class).to(SdCardFileManager.class).in(Singleton.class);
      // One SdCardFileApi instance is built from the constructor's context and shared by every
      // injection.
      this.bind(SdCardFileApi.class).toInstance(new SdCardFileApi(this.context));
      this.bind(DownloadHandler.class).to(SdCardFileManagerFactory.class).in(Singleton.class);
   }
}
