/*
 * Registers StorageAccessFrameworkFragment as the worker for both
 * ANDROID_DATA_FOLDER_PERMISSION_GRANT and ANDROID_OBB_FOLDER_PERMISSION_GRANT pending actions.
 * The module has the id file-access, is annotated for managed modes, and has a minimum version of
 * Build.VERSION_CODES.R.
 */
package storage;

import android.os.Build;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.pending.PendingActionType;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.R)
@ModuleId(value = "file-access")
public final class FileAccessModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        getPendingActionWorkerBinder()
                .addBinding(PendingActionType.ANDROID_DATA_FOLDER_PERMISSION_GRANT).to(StorageAccessFrameworkFragment.class);

        getPendingActionWorkerBinder()
                .addBinding(PendingActionType.ANDROID_OBB_FOLDER_PERMISSION_GRANT).to(StorageAccessFrameworkFragment.class);
    }
}
