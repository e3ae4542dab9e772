/*
 * Supplies the write-settings specifics to the base permission controller: the APP_WRITE_SETTINGS
 * type, the "android:write_settings" app op name, the injected handler, and the helper's open and
 * close. Resetting the handler, resetting the grant and revoking the grant all do the same thing
 * here, which is to ask the handler to prompt the user.
 */
package app.permission;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.agent.QualifierAnnotation;
import app.permissions.AppOpsManagerWrapper;
import app.permissions.ManagedPermissionType;
import app.permissions.PermissionHandler;
import app.permissions.PermissionHelper;

public class WriteSettingsPermission extends PermissionControllerBase {

    /**
     * Qualified by the "write_settings" name; it is returned from getHandler and used by all three
     * reset and revoke hooks.
     */
    private final PermissionHandler writeSettingsHandler;
    /**
     * Only opened and closed here, through the two helper hooks.
     */
    private final PermissionHelper helper;


    @Inject
    public WriteSettingsPermission(final Context context,
                                   @QualifierAnnotation final String agentPackageName,
                                   final AppOpsManagerWrapper appOpsManager,
                                   @Named("write_settings") final PermissionHandler writeSettingsHandler,
                                   final PermissionHelper permissionsHelper,
                                   final AppOpsPermissionStorage storage) {
        super(context, agentPackageName, appOpsManager, storage);
        this.writeSettingsHandler = writeSettingsHandler;
        this.helper = permissionsHelper;
    }

    @Override
    protected ManagedPermissionType getPermissionType() {
        return ManagedPermissionType.APP_WRITE_SETTINGS;
    }

    @Override
    protected String getAppOpsName() {
        return "android:write_settings";
    }

    @Override
    protected PermissionHandler getHandler() {
        return writeSettingsHandler;
    }

    @Override
    protected void openHelper() {
        helper.open();
    }

    @Override
    protected void closeHelper() {
        helper.close();
    }

    @Override
    protected void resetHandler() {
        writeSettingsHandler.promptUser();
    }

    @Override
    protected void resetGrant() {
        writeSettingsHandler.promptUser();
    }

    @Override
    protected void revokeGrant() {
        writeSettingsHandler.promptUser();
    }
}
