/*
 * Supplies the manage-external-storage specifics to PermissionControllerBase: the AppOps op
 * string, the managed type, and hooks that delegate granting and prompting to the injected
 * PermissionHandler and applying or rolling back to PermissionHelper. The base class receives the
 * context, agent package, AppOpsManagerWrapper and storage, and calls these protected hooks.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.name.Named;

import javax.inject.Inject;

import app.agent.QualifierAnnotation;
import app.permission.AppOpsPermissionStorage;
import app.permission.PermissionControllerBase;

/**
 * Controller for the MANAGE_EXTERNAL_STORAGE AppOps permission.
 */
public class ManageStorageAccessController extends PermissionControllerBase {
    /**
     * The same op string that ManageExternalStoragePermission writes, so a mode set there is the
     * one this controller refers to.
     */
    protected static final String OP_MANAGE_STORAGE = "android:manage_external_storage";

    private final PermissionHandler manageStoragePermission;
    private final PermissionHelper storageSettings;

    @Inject
    public ManageStorageAccessController(Context context,
                                         @QualifierAnnotation String agentPackageName,
                                         AppOpsManagerWrapper appOpsManagerWrapper,
                                         PermissionHelper storageSettings,
                                         @Named("manage_external_storage") PermissionHandler manageStoragePermission,
                                         AppOpsPermissionStorage permissionsStorage) {
        super(context, agentPackageName, appOpsManagerWrapper, permissionsStorage);

        this.storageSettings = storageSettings;
        this.manageStoragePermission = manageStoragePermission;
    }

    @Override
    protected String getAppOp() {
        return OP_MANAGE_STORAGE;
    }

    @Override
    protected ManagedPermissionType getPermissionType() {
        return ManagedPermissionType.APP_MANAGE_STORAGE;
    }

    @Override
    protected void grantPermission() {
        // Both grant and prompt go to the handler injected under the name manage_external_storage.
        manageStoragePermission.grant();
    }

    @Override
    protected void applySettings() {
        storageSettings.apply();
    }

    @Override
    protected void rollbackSettings() {
        storageSettings.rollback();
    }

    @Override
    protected PermissionHandler getPermissionHandler() {
        return manageStoragePermission;
    }

    @Override
    protected void promptUser() {
        manageStoragePermission.promptUser();
    }
}
