/*
 * Supplies PermissionControllerBase with what is specific to drawing over other apps. That is the
 * managed permission type, the app-ops name, the controller that grants or prompts, and the
 * settings helper that enables or disables the feature. Reset and revoke both prompt the user
 * rather than changing the state directly.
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

public class DrawOverPermissionHandler extends PermissionControllerBase {

    private final static ManagedPermissionType OP_DRAW_OVER = ManagedPermissionType.APP_DRAW_OVER;
    /**
     * App-ops operation name as AppOpsManager uses it, paired with the APP_DRAW_OVER type above.
     */
    private static final String OP_DRAW_OVER_NAME = "android:system_alert_window";

    private final PermissionHandler drawOverController;
    /**
     * Turns the draw-over setting on or off for enableAccess and disableAccess.
     */
    private final PermissionHelper drawOverSettings;

    @Inject
    public DrawOverPermissionHandler(Context context, @QualifierAnnotation String policyPackageName,
                                     AppOpsManagerWrapper opsManagerWrapper,
                                     @Named("draw_over") PermissionHandler drawOverController,
                                     PermissionHelper drawOverSettings,
                                     AppOpsPermissionStorage storage) {
        super(context, policyPackageName, opsManagerWrapper, storage);
        this.drawOverController = drawOverController;
        this.drawOverSettings = drawOverSettings;
    }

    @Override
    protected void resetPermission() {
        drawOverController.promptUser();
    }

    @Override
    protected ManagedPermissionType getOpType() {
        return OP_DRAW_OVER;
    }

    @Override
    protected String getOpName() {
        return OP_DRAW_OVER_NAME;
    }

    @Override
    protected PermissionHandler getGrantController() {
        return drawOverController;
    }

    @Override
    protected void grantPermission() {
        drawOverController.grant();
    }

    @Override
    protected void enableAccess() {
        drawOverSettings.enableDrawOver();
    }

    @Override
    protected void disableAccess() {
        drawOverSettings.disableDrawOver();
    }

    @Override
    protected void revokePermission() {
        // Same as resetPermission: the user is asked instead of the permission being withdrawn.
        drawOverController.promptUser();
    }
}
