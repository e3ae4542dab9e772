/*
 * Single-app-mode handler that refreshes the floating home control when the draw-over-apps
 * permission is granted. The constructor forwards the state checker, the "draw_over" permission
 * handler and listener, the message bus and the message factory to SingleAppModeHandler, and keeps
 * the home control for the grant callback.
 */
package lockdown;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.messagebus.MessageBus;
import app.permission.PermissionChangeListener;
import app.permissions.ManagedPermissionType;
import app.permissions.PermissionHandler;
import ds.message.BusMessageFactory;

public final class SingleAppModeHomeListener extends SingleAppModeHandler {

    private final PermissionHandler drawOverAppsPermissionManager;
    private final PermissionChangeListener drawOverAppsPermissionListener;
    private final FloatingHomeControl homeButtonService;

    @Inject
    public SingleAppModeHomeListener(
            final LockdownStateChecker singleAppModeService,
            @Named("draw_over")
            final PermissionHandler drawOverAppsPermissionManager,
            @Named("draw_over")
            final PermissionChangeListener drawOverAppsPermissionListener,
            final MessageBus messageBus,
            final BusMessageFactory messageMaker,
            FloatingHomeControl homeButtonService) {
        super(singleAppModeService, drawOverAppsPermissionManager, drawOverAppsPermissionListener, messageBus, messageMaker);
        this.drawOverAppsPermissionManager = drawOverAppsPermissionManager;
        this.drawOverAppsPermissionListener = drawOverAppsPermissionListener;
        this.homeButtonService = homeButtonService;
    }

    /**
     * Overrides the parent's grant callback without calling super, so the home control refresh is
     * the only effect. The permission type is not checked, so any grant delivered here triggers
     * the refresh.
     */
    @Override
    public void permissionGranted(final ManagedPermissionType appOpsType) {
        homeButtonService.refresh();
    }
}
