/*
 * Links single app mode to the draw-over permission. startListening and stopListening pass this
 * handler to the listener's onPermissionGranted and onPermissionRevoked. checkDrawOverPermission
 * asks the handler to grant the permission, then posts a warning log message on the bus if it is
 * still missing. stillNeedsPermission answers true only for draw-over while any kiosk feature is
 * enabled.
 */
package lockdown;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import kotlin.jvm.functions.Function0;

import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.permission.PermissionChangeListener;
import app.permissions.ManagedPermissionType;
import app.permissions.PermissionHandler;
import app.permissions.PermissionListener;

public class SingleAppModeHandler implements PermissionListener {
    private final LockdownStateChecker singleAppModeService;
    private final PermissionHandler drawOverPermissionManager;
    private final PermissionChangeListener drawOverPermissionListener;
    private final MessageBus messageBus;
    private final BusMessageFactory messageMaker;
    /**
     * Same text as the literal posted by checkDrawOverPermission.
     */
    public static final String MISSING_DRAW_OVER_MESSAGE = "Single App Mode cannot be applied because the 'Draw Over' Permission has not been granted.";
    public static final Companion Companion = new Companion();

    @Inject
    public SingleAppModeHandler(LockdownStateChecker singleAppModeService, @Named("draw_over") PermissionHandler drawOverAppsPermissionManager, @Named("draw_over") PermissionChangeListener drawOverAppsPermissionListener, MessageBus messageBus, BusMessageFactory messageMaker) {
        this.singleAppModeService = singleAppModeService;
        this.drawOverPermissionManager = drawOverAppsPermissionManager;
        this.drawOverPermissionListener = drawOverAppsPermissionListener;
        this.messageBus = messageBus;
        this.messageMaker = messageMaker;
    }

    public final void startListening() {
        this.drawOverPermissionListener.onPermissionGranted(this);
    }

    public final boolean isDrawOverPermissionGranted() {
        return this.drawOverPermissionManager.isGranted();
    }

    public final boolean isSingleAppModeActive() {
        return this.singleAppModeService.isAnyKioskFeatureEnabled();
    }

    public final void checkDrawOverPermission(Function0<Boolean> isPermissionMissing) {
        this.drawOverPermissionManager.grant();
        // grant is called first so the caller's check sees the state after the grant attempt; the
        // warning is posted only if that check returns true.
        if (isPermissionMissing.invoke().booleanValue()) {
            // Built at WARN level as a custom-message log event.
            Message2 message = this.messageMaker.createMessageWithLevel("Single App Mode cannot be applied because the 'Draw Over' Permission has not been granted.", LogEventType.CUSTOM_MESSAGE, LogLevel.WARN);
            this.messageBus.postMessage(message);
        }
    }

    public final void stopListening() {
        this.drawOverPermissionListener.onPermissionRevoked(this);
    }

    @Override
    public void permissionGranted(ManagedPermissionType appOpsType) {
    }

    @Override
    public void permissionRevoked(ManagedPermissionType appOpsType) {
    }

    @Override
    public boolean stillNeedsPermission(ManagedPermissionType appOpsType) {
        // Example: APP_DRAW_OVER with a kiosk feature enabled gives true; any other type, or no
        // kiosk feature enabled, gives false.
        return appOpsType == ManagedPermissionType.APP_DRAW_OVER && this.isSingleAppModeActive();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
