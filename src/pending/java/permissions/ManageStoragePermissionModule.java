/*
 * Overrides the bindManageExternalStorage hook of ManageStorageModule, so the PermissionHandler
 * qualified as manage_external_storage resolves to ManageExternalStoragePermission. The module is
 * tagged for the same nine recipe groups as SotiPlusPermissionModule, with its own module id and
 * API 30 and up.
 */
package permissions;

import android.os.Build;

import com.google.inject.name.Names;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.storage.ManageStorageModule;

import app.permissions.ManageExternalStoragePermission;
import app.permissions.PermissionHandler;

@ManagedModes
@ModuleId("manage-storage-permission-manager")
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup({DeviceModel2.SOTI_ANDROID_PLUS_MDM_110, DeviceModel2.SOTI_ANDROID_PLUS_MDM_111,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_112, DeviceModel2.SOTI_ANDROID_PLUS_MDM_113,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_115, DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_119, DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_127})
@VersionRange(min = Build.VERSION_CODES.R)
public class ManageStoragePermissionModule extends ManageStorageModule {
  @Override
  protected void bindManageExternalStorage() {
    // Only this hook is replaced; any other bindings the parent module makes stay as inherited.
    bind(PermissionHandler.class)
            .annotatedWith(Names.named("manage_external_storage"))
            .to(ManageExternalStoragePermission.class);
  }
}
