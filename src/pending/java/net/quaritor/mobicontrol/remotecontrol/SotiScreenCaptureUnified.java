package net.quaritor.mobicontrol.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

import com.google.common.base.Optional;

import app.remotecontrol.FeatureChecker;
import app.remotecontrol.FrameListener;
import app.remotecontrol.RemoteControlOperation;
import app.remotecontrol.ScreenCaptureClient;

import packages.EnterprisePackageResolver;

import display.DisplayException;

import javax.annotation.Nullable;

/**
 * This class provides unified interface for RC IPC processing. As a client of this class you don't have to know,
 * whether local processing will be used (via {@link NativeEngineHolder}), or remote processing (via {@link ScreenCaptureClient}).
 */
public final class SotiScreenCaptureUnified implements SotiScreenManager {
    /**
     * Guards callback and attachMode between the uninstall receiver and the register and
     * unregister calls.
     */
    private static final String TAG = "acme-rc-service";

    private final Object lock = new Object();
    private final Context context;

    /**
     * Always created, and kept as the fallback engine after remote processing takes over, so the
     * uninstall monitor can reattach the observer to it.
     */
    private NativeEngineHolder localContext;
    /**
     * Non-null means remote processing is in use; every SotiScreenManager method below dispatches
     * on this null check. It is set only in initRemoteContext and nulled again if the remote side
     * reports no capture info.
     */
    private ScreenCaptureClient remoteContext;
    private SotiRCPlusPackageUninstallMonitor uninstallMonitor;

    /**
     * Last registered observer, kept so it can be moved to the local engine when the watched
     * package is removed.
     */
    private FrameListener callback;

    private enum AttachMode {
        ATTACH_TO_LOCAL,
        ATTACH_TO_REMOTE,
    }

    /**
     * Records which engine holds callback; the receiver acts only in ATTACH_TO_REMOTE.
     */
    private AttachMode attachMode = AttachMode.ATTACH_TO_LOCAL;

    /**
     * SotiScreenCapture local context initialization.
     *
     * @param context - context for applicable RCplus service.
     */
    public SotiScreenCaptureUnified(Context context) {
        this.context = context;
        // Enforces the legacy mode, launches activities through the context, passes no capture
        // control and allows remote processing.
        initContext(true, context::startActivity, null, false);
    }

    /**
     * SotiScreenCapture local context initialization.
     *
     * @param context          - context for applicable RCplus service.
     * @param activityLauncher Activity Launcher implementation
     * @param captureControl   Foreground service connection implementation
     */
    public SotiScreenCaptureUnified(Context context, boolean legacyRcPlusEnfordced, BaseRemoteViewManager.ActivityLauncher activityLauncher, @Nullable CaptureControl captureControl) {
        this.context = context;
        initContext(legacyRcPlusEnfordced, activityLauncher, captureControl, false);

    }

    /**
     * SotiScreenCapture local context initialization.
     *
     * @param context          - context for applicable RCplus service.
     * @param activityLauncher Activity Launcher implementation
     * @param captureControl   Foreground service connection implementation
     * @param blockRemote      true=use only local processing, false=also try remote RCplus processing
     */
    public SotiScreenCaptureUnified(Context context, boolean enfordceLegacyRcPlus, BaseRemoteViewManager.ActivityLauncher activityLauncher, @Nullable CaptureControl captureControl, boolean blockRemote) {
        this.context = context;
        initContext(enfordceLegacyRcPlus, activityLauncher, captureControl, blockRemote);
    }

    /**
     * Creates the local engine and logs its capture properties. A DisplayException is only logged,
     * so construction still succeeds and the engine is kept.
     */
    private void initLocalContext(boolean legacyRcPlusEnforced, BaseRemoteViewManager.ActivityLauncher activityLauncher, @Nullable CaptureControl captureControl) {
        localContext = new NativeEngineHolder(context, legacyRcPlusEnforced, activityLauncher, captureControl);
        // null means the read threw, which differs from an absent Optional; both skip the log.
        Optional<SotiScreenCaptureInfo> containerDisplayInfo = null;

        try {
            containerDisplayInfo = localContext.getScreenCaptureInfo();
        } catch (DisplayException exc) {
            Log.w(TAG, "[SotiScreenCaptureUnified][initLocalRCContext] error=" + exc);
        }
        if (containerDisplayInfo != null && containerDisplayInfo.isPresent()) {
            Log.i(TAG, String.format("[SotiScreenCaptureUnified][initLocalRCContext] properties=%s", containerDisplayInfo.get()));
        }
    }

    /**
     * The local engine must exist first, because initRemoteContext calls finish() on it and the
     * uninstall monitor falls back to it.
     */
    private void initContext(boolean legacyRcPlusEnforced, BaseRemoteViewManager.ActivityLauncher activityLauncher, @Nullable CaptureControl captureControl, boolean blockRemote) {
        initLocalContext(legacyRcPlusEnforced, activityLauncher, captureControl);
        if (!blockRemote) {
            initRemoteContext();
        }
    }

    /**
     * Switches to remote processing only when the package is found; the local engine is finished
     * but kept. Must not run on the main thread; the RuntimeException propagates out of the
     * constructor.
     */
    private void initRemoteContext() {
        if (isRemoteControlInstalled(context)) {

            try {
                localContext.finish();
            } catch (DisplayException exc) {
                Log.w(TAG, "[SotiScreenCaptureUnified][initRemoteRCContext] nativeDone Err=" + exc);
            }

            remoteContext = new ScreenCaptureClient(context);

            if (Looper.myLooper() == Looper.getMainLooper())
                throw new RuntimeException("Cannot be called from the main thread");

            // If no capture info comes back, remoteContext is nulled and every call falls back to
            // localContext.
            setupRemoteCapture();

        }
    }

    /**
     * Only checks that the resolver returns a package for the given name.
     */
    private static boolean isRemoteControlInstalled(Context ctx) {
        return EnterprisePackageResolver.findPackage(ctx, "remotecontrol").isPresent();
    }

    /**
     * Moves the frame observer back to the local engine when a package with the checked prefix is
     * fully removed, so frames keep coming after the remote service is gone.
     */
    private class SotiRCPlusPackageUninstallMonitor extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())) {
                // An update sends REMOVED with EXTRA_REPLACING set to true before the add;
                // handling it as a removal would detach from a package that is about to return.
                boolean replacing = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING, false);
                if (!replacing) {
                    String removedPackage = intent.getData().getSchemeSpecificPart();
                    synchronized (lock) {
                        // Nothing to move if no observer is registered or it is already local.
                        if (callback == null || attachMode != AttachMode.ATTACH_TO_REMOTE) {
                            return;
                        }
                        // Prefix match, so removing any package under this prefix triggers the
                        // fallback.
                        if (removedPackage.startsWith("net.quaritor.mobicontrol")) {
                            try {
                                localContext.setScreenObserver(callback);
                            } catch (DisplayException exc) {
                                Log.d(TAG, "[SotiScreenCaptureUnified][SotiRCPlusPackageUninstallMonitor] " + exc);
                            }
                            // The mode switches to local even if reattaching failed, so the
                            // receiver never retries.
                            attachMode = AttachMode.ATTACH_TO_LOCAL;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers at most one receiver until unregisterUninstallMonitor clears it.
     */
    private void registerUninstallMonitor() {
        if (uninstallMonitor == null) {
            uninstallMonitor = new SotiRCPlusPackageUninstallMonitor();
            // package broadcasts carry a "package:" data URI, so the filter must accept that scheme
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.registerReceiver(uninstallMonitor, filter);
            Log.d(TAG, "[SotiScreenCaptureUnified][registerUninstallMonitor] Monitoring started!");
        }
    }

    /**
     * Probes the remote service. An absent Optional or a DisplayException drops remoteContext, so
     * all calls go to the local engine.
     */
    private void setupRemoteCapture() {
        Optional<SotiScreenCaptureInfo> containerDisplayInfo = null;
        try {
            Log.i(TAG, "[SotiScreenCaptureUnified][setupRemoteCapture] Reading screen capture properties ..");
            containerDisplayInfo = remoteContext.getCaptureInfo();
        } catch (DisplayException exc) {
            Log.d(TAG, "[SotiScreenCaptureUnified][setupRemoteCapture] " + exc);
        }

        if (containerDisplayInfo != null && containerDisplayInfo.isPresent()) {
            Log.i(TAG, String.format("[SotiScreenCaptureUnified][setupRemoteCapture] properties=%s", containerDisplayInfo.get()));
        } else {
            remoteContext = null;
        }
    }

    /**
     * No-op when nothing is registered, so unregisterScreenCallback can be called repeatedly.
     */
    private void unregisterUninstallMonitor() {
        if (uninstallMonitor != null) {
            context.unregisterReceiver(uninstallMonitor);
            uninstallMonitor = null;
            Log.d(TAG, "[SotiScreenCaptureUnified][unregisterUninstallMonitor] Monitoring stopped!");
        }
    }

    @Override

    public int acknowledgeScreenBuffer() throws DisplayException {
        if (remoteContext == null) {
            return localContext.acknowledge();
        }
        return remoteContext.getDisplayCount();
    }

    @Override
    public int changeRotation(int rotation) throws DisplayException {
        if (remoteContext == null) {
            return localContext.changeRotation(rotation);
        }
        return remoteContext.getDisplayMetric(rotation);
    }

    @Override
    public void executeOperation(RemoteControlOperation op) throws DisplayException {
        // In local mode, only READY, START, PAUSE, RESUME and STOP have a branch; any other code
        // is ignored. Remote mode forwards every operation.
        if (remoteContext == null) {
            int code = op.getInternalCode();
            if (code == RemoteControlOperation.READY.getInternalCode()) {
                localContext.finish();
            } else if (code == RemoteControlOperation.START.getInternalCode()) {
                localContext.start();
            } else if (code == RemoteControlOperation.PAUSE.getInternalCode()) {
                localContext.pause();
            } else if (code == RemoteControlOperation.RESUME.getInternalCode()) {
                localContext.resume();
            } else if (code == RemoteControlOperation.STOP.getInternalCode()) {
                localContext.stopEngine();
            }
        } else {
            remoteContext.executeOperation(op);
        }
    }

    @Override
    public int forceResolution(int mode, int width) throws DisplayException {
        // 0 is only the start value; under remote processing the method returns -1 to mean
        // unsupported.
        int res = 0;
        if (remoteContext != null) {
            res = -1;
            Log.w(TAG, "[SotiScreenCaptureUnified][forceResolution] Force resolution is not supported");
        } else {
            res = localContext.forceResolution(mode, width);
        }
        return res;
    }

    @Override
    public Optional<SotiScreenCaptureInfo> getCaptureProperties() throws DisplayException {
        if (remoteContext == null) {
            return localContext.getScreenCaptureInfo();
        }
        return remoteContext.getCaptureInfo();
    }

    @Override
    public int getCurrentRemoteControlMethod() throws DisplayException {
        if (remoteContext == null) {
            return localContext.getCurrentMethod();
        }
        return remoteContext.getStatus();
    }

    @Override
    public int getSupportedRemoteControlMethods() throws DisplayException {
        if (remoteContext == null) {
            return localContext.getSupportedMethods();
        }
        return remoteContext.getSessionState();
    }

    @Override
    public int initFeatureToggleManager(FeatureChecker miniProxy) throws DisplayException {
        // Under remote processing this returns 0 without calling anything.
        int res = 0;
        if (remoteContext == null) {
            res = localContext.initFeatureToggle(miniProxy);
        }
        return res;
    }

    @Override
    public int initSonyController(RemoteViewController controller) throws DisplayException {
        int res = 0;
        if (remoteContext == null) {
            res = localContext.initSony(controller);
        }
        return res;
    }

    @Override
    public void onDisplayChanged(int freeBuffers, int keepAliveIntervalMs, boolean asyncRead) throws DisplayException {
        if (remoteContext == null) {
            localContext.onDisplayChanged(freeBuffers, keepAliveIntervalMs, asyncRead);
        } else {
            remoteContext.notifyDisplayChanged(freeBuffers, keepAliveIntervalMs, asyncRead);
        }
    }

    /**
     * Attaches to whichever engine is active and records the mode. The uninstall monitor is
     * registered only for a remote attachment.
     */
    @Override
    public void registerScreenCallback(FrameListener observer) throws DisplayException {
        synchronized (lock) {
            if (remoteContext == null) {
                localContext.setScreenObserver(observer);
                attachMode = AttachMode.ATTACH_TO_LOCAL;
            } else {
                remoteContext.registerScreenCallback(observer);
                attachMode = AttachMode.ATTACH_TO_REMOTE;
                registerUninstallMonitor();
            }
        }
        callback = observer;
    }

    @Override
    public boolean setActiveDisplay(int id) throws DisplayException {
        // Under remote processing this throws rather than returning false.
        if (remoteContext != null) {
            Log.w(TAG, "[SotiScreenCaptureUnified][setActiveDisplay] dual display not supported");
            throw new DisplayException("Dual display not supported");
        } else {
            Log.w(TAG, "[SotiScreenCaptureUnified][setActiveDisplay] for display id" + id);

            return localContext.setActiveDisplayId(id);
        }
    }

    @Override
    public int setColorReduction(int reduction) throws DisplayException {
        if (remoteContext == null) {
            return localContext.setColorReduction(reduction);
        }

        return remoteContext.getScreenWidth(reduction);
    }

    @Override
    public void setDockStatus(boolean status) throws DisplayException {
        if (remoteContext != null) {
            Log.w(TAG, "[SotiScreenCaptureUnified][setDocked] Dock isn't supported");
            throw new DisplayException("Dock isn't supported");
        } else {
            Log.w(TAG, "[SotiScreenCaptureUnified][setActiveDisplay] docked = " + status);

            localContext.setDocked(status);
        }
    }

    @Override
    public void setMediaPermissionRequestDelay(long delay) throws DisplayException {
        if (remoteContext != null) {
            Log.w(TAG, "[SotiScreenCaptureUnified][setMediaPermissionRequestDelay] isn't supported");
            throw new DisplayException("Media permission request delay isn't supported");
        } else {
            localContext.setMediaPermissionRequestDelay(delay);
        }
    }

    @Override
    public void setMediaProjectionScalingDisabled(int value) throws DisplayException {
        // Under remote processing this is silently ignored, unlike setDockStatus, which throws.
        if (remoteContext == null) {
            localContext.setMediaProjectionScalingDisabled(value);
        }
    }

    @Override
    public int setQuality(int quality) throws DisplayException {
        int res = 0;
        if (remoteContext == null) {
            res = localContext.setQuality(quality);
        } else {
            res = remoteContext.getScreenHeight(quality);
        }
        return res;
    }

    @Override
    public int setScale(int scale) throws DisplayException {
        int res = 0;
        if (remoteContext == null) {
            res = localContext.setScale(scale);
        } else {
            res = remoteContext.getDisplayDensity(scale);
        }
        return res;
    }

    @Override
    public int setSupportedRemoteControlMethods(int bitSet) throws DisplayException {
        int res = 0;
        Log.i(TAG, "[SotiScreenCaptureUnified][setSupportedRemoteControlMethods] methods=" + bitSet);
        if (remoteContext == null) {
            res = localContext.setSupportedMethods(bitSet);
        } else {
            res = remoteContext.getDisplayRotation(bitSet);
        }
        return res;
    }

    @Override
    public void setVirtualDisplayScalingDisabled(int value) throws DisplayException {
        if (remoteContext == null) {
            localContext.setVirtualDisplayScalingDisabled(value);
        } else {
            remoteContext.setScalingDisabled(value);
        }
    }

    /**
     * Clears the local observer whatever the mode, because the uninstall monitor may have moved it
     * there. Then it detaches the remote one and resets the shared state.
     */
    @Override
    public void unregisterScreenCallback() {
        localContext.clearScreenObserver();
        if (remoteContext != null) {
            remoteContext.unregisterScreenCallback();
        }
        synchronized (lock) {
            callback = null;
            attachMode = AttachMode.ATTACH_TO_LOCAL;
            unregisterUninstallMonitor();
        }
    }
}
