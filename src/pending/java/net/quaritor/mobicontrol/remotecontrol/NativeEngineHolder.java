/*
 * Holds one NativeScreenEngine, built in the constructor, and forwards remote-control operations
 * to it, some as instance calls and some as static native calls. The engine receives up to two
 * controllers. On Marshmallow and later it gets a view controller from EnterpriseInfo. It also
 * gets a capture controller from VirtualDisplayService when capture is enabled and the package is
 * verified or holds all three permissions; in every other case it gets null. Every public method
 * except clearScreenObserver first throws DisplayException if the engine is null. The last
 * observer set is remembered, so clearing calls into the engine only when an observer exists.
 */
package net.quaritor.mobicontrol.remotecontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.google.common.base.Optional;

import app.remotecontrol.FeatureChecker;
import app.remotecontrol.FrameListener;

import platform.AndroidVersion;
import platform.PackageVerifier;

import errors.DisplayException;

final class NativeEngineHolder {

    /**
     * Set once in the constructor; each public method's null check treats a null here as the
     * native library not being loaded.
     */
    private final NativeScreenEngine engine;
    /**
     * Every entry must be granted for hasRequiredPermissions to return true.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.INJECT_EVENTS",
            "android.permission.READ_FRAME_BUFFER",
            "android.permission.ACCESS_SURFACE_FLINGER"
    };

    /**
     * Copy of the observer last handed to the engine, so clearScreenObserver can tell whether
     * there is anything to clear.
     */
    private FrameListener screenChangeObserver;

    NativeEngineHolder(Context context,
                       boolean captureEnabled,
                       BaseRemoteViewManager.ActivityLauncher screenOperationController,
                       CaptureControl captureControl) {
        // The engine and its controllers are created eagerly, here, not on first use.
        engine = createEngine(context, captureEnabled, screenOperationController, captureControl);
    }

    private RemoteViewController createViewController(Context context,
                                                       BaseRemoteViewManager.ActivityLauncher screenOperationController,
                                                       CaptureControl captureControl) {
        // On older platforms the engine is created with no view controller.
        if (Build.VERSION.SDK_INT >= AndroidVersion.MARSHMALLOW.getApiLevel()) {
            return EnterpriseInfo.getOrCreateController(context, screenOperationController, captureControl);
        }

        return null;
    }

    private RemoteViewController createScreenCaptureController(Context context) {
        // Both the platform level and isCaptureAllowed must pass; otherwise the engine gets no
        // capture controller.
        if (Build.VERSION.SDK_INT >= AndroidVersion.MARSHMALLOW.getApiLevel() && isCaptureAllowed(context)) {
            return VirtualDisplayService.getInstance(context);
        }

        return null;
    }

    private boolean isCaptureAllowed(Context context) {
        // Package verification is checked first, and the permission lookups run only when it
        // fails, because || short-circuits.
        return PackageVerifier.isVerified(context, context.getPackageName()) || hasRequiredPermissions(context);
    }

    private NativeScreenEngine createEngine(Context context,
                                            boolean captureEnabled,
                                            BaseRemoteViewManager.ActivityLauncher screenOperationController,
                                            CaptureControl captureControl) {
        // With captureEnabled false, null is passed at once and none of the verification or
        // permission checks run.
        return NativeScreenEngine.createInstance(
                context,
                createViewController(context, screenOperationController, captureControl),
                captureEnabled ? createScreenCaptureController(context) : null);
    }

    private boolean hasRequiredPermissions(Context context) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        // Stops at the first permission not granted. With INJECT_EVENTS granted and
        // READ_FRAME_BUFFER denied it returns false, and the third permission is never checked.
        for (String requiredPermission : REQUIRED_PERMISSIONS) {
            if (context.checkPermission(requiredPermission, pid, uid) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public int stopEngine() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        // Static native call; the engine instance serves only as the loaded check.
        return NativeScreenEngine.nativeStop();
    }

    public void onDisplayChanged(int displayId, int rotation, boolean active) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        engine.onDisplayChanged(displayId, rotation, active);
    }

    public void setScreenObserver(FrameListener screenChangeObserver) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        engine.setScreenChangeObserver(screenChangeObserver);
        // Recorded only after the engine accepts the observer, so an exception from the engine
        // leaves the previous value in place.
        this.screenChangeObserver = screenChangeObserver;
    }

    public void setDocked(boolean docked) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        Log.d("soti-rc-service", "set docked: " + docked);
        engine.setDockStatus(docked);
    }

    public void setMediaPermissionRequestDelay(long delay) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        engine.setMediaPermissionRequestDelay(delay);
    }

    public void setMediaProjectionScalingDisabled(int disabled) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        engine.setMediaProjectionScalingDisabled(disabled);
    }

    public void setVirtualDisplayScalingDisabled(int disabled) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        engine.setVirtualDisplayScalingDisabled(disabled);
    }

    /**
     * No engine check is needed here: the field is non-null only after setScreenObserver passed
     * its own null check, which implies a non-null engine.
     */
    public void clearScreenObserver() {
        if (screenChangeObserver != null) {
            screenChangeObserver = null;
            engine.setScreenChangeObserver(null);
        }
    }

    public Optional<SotiScreenCaptureInfo> getScreenCaptureInfo() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        // A null capture info becomes an absent Optional instead of a null return.
        return Optional.fromNullable(engine.getSotiScreenCaptureInfo());
    }

    public int acknowledge() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return engine.ack();
    }

    public int changeRotation(int screenRotation) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return engine.changeRotation(screenRotation);
    }

    public int finish() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return engine.done();
    }

    public int forceResolution(int width, int height) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        int ret = NativeScreenEngine.nativeForceResolution(width, height);
        // Flushed after the static call, so later reads through getSotiScreenCaptureInfo, such as
        // the width, height and bpp getters, are not served from the cache.
        engine.flushScreenCaptureInfoCache();
        return ret;
    }

    public int getCaptureBpp() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        // Reads the value straight from the capture info, without the Optional wrapping that
        // getScreenCaptureInfo applies.
        return engine.getSotiScreenCaptureInfo().getBpp();
    }

    public int getCurrentMethod() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        // Static native query; like getSupportedMethods it does not go through the engine
        // instance.
        return NativeScreenEngine.nativeGetCurrentRemoteControlMethod();
    }

    public int getCaptureHeight() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return engine.getSotiScreenCaptureInfo().getHeight();
    }

    public int getSupportedMethods() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return NativeScreenEngine.nativeGetSupportedRemoteControlMethods();
    }

    public int getCaptureWidth() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return engine.getSotiScreenCaptureInfo().getWidth();
    }

    public int initFeatureToggle(FeatureChecker featureChecker) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        // Hands the checker to a static native init; the engine instance only gates the call.
        return NativeScreenEngine.nativeFeatureToggleInit(featureChecker);
    }

    public int initSony(RemoteViewController remoteViewController) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        // Static native init that takes the given controller, not one this holder created.
        return NativeScreenEngine.nativeSonyInit(remoteViewController);
    }

    public long initTimeSync() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        // Returns a long from the native side, unlike the int-returning forwarders.
        return NativeScreenEngine.nativeInitTimeSync();
    }

    public int pause() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return engine.pause();
    }

    public int resume() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return engine.resume();
    }

    public int setColorReduction(int colorReduction) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return NativeScreenEngine.nativeSetColorReduction(colorReduction);
    }

    public boolean setActiveDisplayId(int displayId) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        Log.d("soti-rc-service", "set nativeSetDisplayId: " + displayId);
        // Forwards the id and returns the engine's boolean answer as is.
        return engine.setActiveDisplayId(displayId);
    }

    public int setQuality(int quality) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return engine.setQuality(quality);
    }

    public int setScale(int scale) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return engine.setScale(scale);
    }

    public int setSupportedMethods(int methods) throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        // Instance call on the engine, unlike the static query in getSupportedMethods.
        return engine.setSupportedRemoteControlMethods(methods);
    }

    public int start() throws DisplayException {
        if (engine == null) {
            throw new DisplayException("Native RC library not loaded!");
        }
        return engine.start();
    }
}
