/*
 * Variant of FileSystemBaseModule for the listed recipe models. It keeps every other binding and
 * swaps only the file store, for SdCardPermissionFileOperations, which also sends setMode through
 * the SD card helper.
 */
package app.filesystem;

import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.storage2.FileStoreApi;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@ManagedModes
@RecipeGroup({DeviceModel2.SOTI_MDM120, DeviceModel2.SOTI_MDM122, DeviceModel2.SOTI_MDM125, DeviceModel2.SOTI_MDM126, DeviceModel2.SOTI_MDM127, DeviceModel2.SOTI_MDM22})
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup({Vendor2.GOOGLE})
@ModuleId("file-system")
public class LegacyFileSystemModule extends FileSystemBaseModule {
   @Inject
   public LegacyFileSystemModule(Context context) {
      // The context reaches the shared SdCardFileApi instance built in configure.
      super(context);
   }

   @Override
   protected void bindFileHelpers() {
      this.bind(FileStoreApi.class).to(SdCardPermissionFileOperations.class).in(Singleton.class);
   }
}
