package net.quaritor.mobicontrol.remotecontrol;

import executors.ExecutorQualifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.inject.Inject;

import app.remotecontrol.BroadcastRegistrar;
import app.remotecontrol.FeatureChecker;
import app.remotecontrol.FrameListener;
import app.remotecontrol.RcDetectionCounter;
import app.remotecontrol.RcSettings;
import app.remotecontrol.RemoteControlOperation;
import app.remotecontrol.ScreenCallbackListener;

import device.DeviceBuildInfo;
import app.util2.RemoteResolutions;

import agent.storage.DeviceStorageFactory;

import app.screen.DisplayInfo;
import app.screen.DisplayProvider;

import app.function.ThrowingConsumer;
import app.function.ThrowingFunction;

import app.galmerio.MdmStatusProbe;

import errors.DisplayException;

import geometry.RotationCorrector;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges the native screen manager to remote control: tracks capture size, rotation and display
 * ids, and forwards frames once setup has completed. Most members share the instance monitor,
 * while lockObject separately guards sotiScreenManager.
 */
public class NativeScreenEngineWrapper extends BaseNativeScreenEngine
        implements DisplayListenerRegistry.DisplayListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(NativeScreenEngineWrapper.class);

    private static final int METHOD_FLAG_VIDEO = 16384;
    private static final int METHOD_EXTRA_FLAGS = 32768;

    private final MdmStatusProbe rcPluginDetector;
    private final RcDetectionCounter rcDetectionFailureTracker;
    private final DisplayProvider sotiDisplayManager;
    private final BroadcastRegistrar nativeScreenWrapperAssistant;
    private final Context context;
    private final Object lockObject = new Object();
    private final ExecutorService executorService;
    private boolean screenSetupCompleted;
    private int width;
    private int height;
    private int rotation;
    private int defaultDisplayId;
    private int activeDisplayId;
    private int bpp;
    private int preferredRcMethods;
    private SotiScreenManager sotiScreenManager;
    private RemoteViewController sonyController;
    private FrameListener screenChangeObserver;
    private BroadcastReceiver rotationChangeListener;
    private FeatureChecker nativeFeatureToggleManager;
    private ScreenCallbackListener screenCallback;

    @Inject
    public NativeScreenEngineWrapper(final Context context,
                                     final DisplayProvider sotiDisplayManager,
                                     @ExecutorQualifier final ExecutorService executorService,
                                     final MdmStatusProbe rcPluginDetector,
                                     final DisplayListenerRegistry displayListenerRegistry) {
        this.context = context;

        // Counts detection attempts that never finished, so creation can be refused after earlier
        // failures.
        this.rcDetectionFailureTracker = new RcDetectionCounter(new DeviceStorageFactory(context));
        this.sotiDisplayManager = sotiDisplayManager;
        this.executorService = executorService;
        this.nativeScreenWrapperAssistant = new BroadcastRegistrar(context);
        this.rcPluginDetector = rcPluginDetector;

        displayListenerRegistry.addListener(this);

        // With system access, creation waits until the injector is ready; otherwise it happens
        // during construction.
        if (rcPluginDetector.hasSystemAccess()) {
            LOGGER.debug("Deferring remote control initialization");
            InjectorAccess.onInjectorReady((injector) -> createSotiScreenManager());
        } else {
            LOGGER.debug("Starting remote control initialization now");
            createSotiScreenManager();
        }
    }

    private FrameListener createScreenChangeObserver() {
        // Frames that arrive before setup completes are dropped.
        return (frameData, frameSize, byteSequence) -> {
            if (screenSetupCompleted) {
                // The callback is read once, so a concurrent setScreenCallback(null) cannot clear
                // it between the check and the call.
                final ScreenCallbackListener callback = screenCallback;
                if (callback != null) {
                    callback.onFrame(frameData, frameSize, byteSequence);
                }
            }
        };
    }

    private synchronized void createSotiScreenManager() {
        // The counter is raised before creation and reset only after creation returns. A creation
        // that throws or never returns leaves the count raised.
        if (rcDetectionFailureTracker.isRcSafe()) {
            rcDetectionFailureTracker.incrementCounter();
            // lockObject guards only the manager reference, so unsynchronized paths such as stop
            // and setDockedStatus can read it without the instance monitor.
            synchronized (lockObject) {
                sotiScreenManager = createSotiScreenManager(this.context);
            }

            rcDetectionFailureTracker.resetCounter();
        } else {
            LOGGER.error("RC Detection failure: SotiScreenManager not created!");
        }
    }

    private synchronized int getCorrectedHeight() {
        return RotationCorrector.correctedHeight(width, height, rotation);
    }

    private synchronized int getCorrectedWidth() {
        return RotationCorrector.correctedWidth(width, height, rotation);
    }

    private DisplayInfo getDefaultDisplay() {
        return sotiDisplayManager.getDefaultDisplay();
    }

    private int getMediaProjectionScalingDisabledMaxScaleFromResolution() {
        // The limit depends on the longer side, whatever the orientation. For example, 1920x1080
        // gives 50 and 1280x720 gives 100. Before the first capture read, 0x0 gives 100.
        return Math.max(width, height) > 1280 ? 50 : 100;
    }

    private SotiScreenManager getSotiScreenManager() {
        synchronized (lockObject) {
            return sotiScreenManager;
        }
    }

    static boolean isLegacyRcPlusEnforced(Context context) {
        return BroadcastRegistrar.isRcPlusEnabled(context);
    }

    /**
     * Runs on the executor and is ignored before setup. The stored rotation is always updated when
     * it differs, but the manager is told only while the default display is active.
     */
    private synchronized void onRotationChange(final Intent intent) {
        if (screenSetupCompleted) {
            int intExtra = getCorrectedRotation(intent.getIntExtra("params", 0));
            if (rotation != intExtra) {
                setRotation(intExtra);
                if (activeDisplayId == getDefaultDisplayId()) {
                    withScreenManager(
                            screenManager -> screenManager.changeRotation(intExtra),
                            "Failed to update rotation"
                    );
                }
            }
        }
    }

    /**
     * Fields change only when the manager reports properties. A null manager, absent properties or
     * a DisplayException all give false.
     */
    private synchronized boolean readDefaultScreenCaptureInfo() {
        return withScreenManager(
                screenManager -> {
                    SotiScreenCaptureInfo info = screenManager.getCaptureProperties().orNull();
                    if (info != null) {
                        width = info.getWidth();
                        height = info.getHeight();
                        bpp = info.getBpp();
                        return true;
                    }
                    return false;
                },
                "Failed to get capture properties",
                () -> false);
    }

    private synchronized void setRotation(final int newRotation) {
        rotation = newRotation;
    }

    private synchronized boolean tryCallOnDisplayChanged(final SotiScreenManager sotiScreenManager, final int displayId,
                                                         final int rotationToUse, final boolean isDefaultDisplay)
            throws DisplayException {

        // With system access but no AFW support, the manager is never notified, and false tells
        // callers to skip re-reading capture info.
        boolean hasGoogleTouchEnabledGalmerio = rcPluginDetector.hasSystemAccess() && !rcPluginDetector.hasAfwSupport();
        if (hasGoogleTouchEnabledGalmerio) {
            return false;
        }
        sotiScreenManager.onDisplayChanged(displayId, rotationToUse, isDefaultDisplay);
        return true;
    }

    private synchronized void updateDefaultScreenCaptureInfo() {
        withScreenManager(
                screenManager -> {
                    // For a non-default display nothing is refreshed here; properties update when
                    // the default display is selected again.
                    if (activeDisplayId != getDefaultDisplayId()) {
                        LOGGER.info("Non default display is selected, waiting for default display to update properties");
                        return;
                    }
                    boolean displaySupported = tryCallOnDisplayChanged(
                            screenManager, activeDisplayId, getRotation(), true
                    );
                    if (displaySupported) {
                        if (readDefaultScreenCaptureInfo()) {
                            onDisplaysChanged();
                        }
                    }
                },
                "Failed to update default display properties"
        );
    }

    /**
     * A null manager and a DisplayException both yield whenError's value. Other exceptions
     * propagate to the caller.
     */
    private <T> T withScreenManager(ThrowingFunction<T, SotiScreenManager, DisplayException> function,
                                    String errorMessage, Supplier<T> whenError) {
        try {
            final SotiScreenManager screenManager = getSotiScreenManager();
            if (screenManager != null) {
                return function.invoke(screenManager);
            }
        } catch (DisplayException exception) {
            LOGGER.warn(errorMessage, exception);
        }
        return whenError.get();
    }

    /**
     * Like pause, resume, setQuality, setScale and setColorReduction, this does nothing until
     * setup has completed, and DisplayException is only logged.
     */
    synchronized void ackReceived() {
        if (screenSetupCompleted) {
            try {
                getSotiScreenManager().acknowledgeScreenBuffer();
            } catch (final DisplayException displayException) {
                LOGGER.debug("Err", displayException);
            }
        }
    }

    @Override
    protected synchronized void calibrateRotation() {
        initRotationDirection(DeviceBuildInfo.getManufacturer(), DeviceBuildInfo.getModel());
        rotation = getCorrectedRotation(getDefaultDisplay().getRotation());
    }

    synchronized void enableVideoEncoder(final boolean flag, final int iFrameInterval) {
        int supportType;
        if (getSotiScreenManager() == null) {
            return;
        }
        try {
            supportType = getSotiScreenManager().getSupportedRemoteControlMethods();
            // The interval keeps only its low 8 bits. For example, 30 adds 30 << 16 = 0x1E0000,
            // and 300 is stored as 44. 49152 is METHOD_FLAG_VIDEO | METHOD_EXTRA_FLAGS. Both
            // branches only add bits to the manager's current methods.
            if (flag) {
                // video and extra flags, with the interval packed into bits 16-23
                supportType |= 49152 | ((iFrameInterval & 255) << 16);
            } else {
                supportType |= METHOD_EXTRA_FLAGS;
            }
            getSotiScreenManager().setSupportedRemoteControlMethods(supportType);
        } catch (final DisplayException displayException) {
            LOGGER.debug("Err", displayException);
        }
    }

    protected synchronized void enforceCustomResolution(final int desiredWidth, final int desiredHeight) {
        if (getSotiScreenManager() == null) {
            LOGGER.warn("ScreenManager is null");
            return;
        }
        // Compares against the last capture size read, which is 0x0 before the first read.
        if (desiredWidth == width && desiredHeight == height) {
            LOGGER.info("No need to adjust. Resolution is already {}x{}", width, height);
            return;
        }
        LOGGER.debug("Try to force {}x{} resolution to be {}x{}", width, height, desiredWidth, desiredHeight);
        try {
            getSotiScreenManager().forceResolution(desiredWidth, desiredHeight);
            // Zeroing the size makes setupScreenEngine re-read capture properties after the
            // resolution change.
            width = 0;
            height = 0;
        } catch (DisplayException e) {
            LOGGER.error("failed to set resolution to: {}x{}", desiredWidth, desiredHeight, e);
        }
    }

    synchronized int getDefaultDisplayId() {
        return defaultDisplayId;
    }

    synchronized int getRotation () {
        return rotation;
    }

    synchronized Optional<SotiScreenCaptureInfo> getScreenCaptureInfo() {
        Optional<SotiScreenCaptureInfo> captureProperties =  Optional.absent();
        if (getSotiScreenManager() != null) {
            try {
                captureProperties = getSotiScreenManager().getCaptureProperties();
            } catch (DisplayException e) {
                LOGGER.debug("Err", e);
            }
        }
        return captureProperties;
    }

    /**
     * The controller is kept even when there is no manager, so retryRcDetection can apply it
     * later. Returns -1 on a missing manager or a failure.
     */
    public synchronized int initSonyController(RemoteViewController sonyController) {
        this.sonyController = sonyController;
        if (getSotiScreenManager() == null) {
            return -1;
        }
        int res = -1;
        try {
            res = getSotiScreenManager().initSonyController(sonyController);
        } catch (DisplayException e) {
            LOGGER.warn("Err", e);
        }
        return res;
    }

    @Override
    public void onDisplayChanged(final int displayId, final int rotationToUse) {
        // Work is moved onto the executor so the listener returns at once. Rotation correction
        // applies only to the default display, and only that display updates the stored rotation
        // and size.
        executorService.submit(() -> withScreenManager(
                screenManager -> {
                    final boolean isDefaultDisplay = displayId == getDefaultDisplayId();
                    final int correctedRotation = isDefaultDisplay ?
                            getCorrectedRotation(rotationToUse) : rotationToUse;
                    boolean displaySupported = tryCallOnDisplayChanged(
                            screenManager, displayId, correctedRotation, isDefaultDisplay
                    );
                    if (displaySupported && isDefaultDisplay) {
                        setRotation(correctedRotation);
                        readDefaultScreenCaptureInfo();
                    }
                },
                "Failed to notify display change"
        ));
    }

    @Override
    public synchronized void onDisplaysChanged() {
        final ScreenCallbackListener callback = screenCallback;
        if (callback != null) {
            callback.onDisplaysChanged();
        }
    }

    public synchronized void pause() {
        if (screenSetupCompleted) {
            try {
                getSotiScreenManager().executeOperation(RemoteControlOperation.PAUSE);
            } catch (final DisplayException displayException) {
                LOGGER.debug("Err", displayException);
            }
        }
    }

    @Override
    protected void registerRotationListener() {
        // Registration is idempotent; a second call keeps the existing receiver.
        if (rotationChangeListener == null) {
            rotationChangeListener = new BroadcastReceiverWrapper() {
                @Override
                public void onProcess(Context context, Intent intent) {
                    // Handled on the executor so the receiver returns immediately.
                    executorService.submit(() -> onRotationChange(intent));
                }
            };
            nativeScreenWrapperAssistant.registerReceiver(rotationChangeListener,
                    "net.quaritor.mobicontrol.CONFIGURATION_CHANGES");
        }
    }

    @Override
    protected synchronized void registerScreenChangeObserver() throws DisplayException {
        // Registers at most one observer, and only once a manager exists.
        if (getSotiScreenManager() != null && screenChangeObserver == null) {
            screenChangeObserver = createScreenChangeObserver();
            getSotiScreenManager().registerScreenCallback(screenChangeObserver);
        }
    }

    synchronized void resume() {
        if (screenSetupCompleted) {
            try {
                getSotiScreenManager().executeOperation(RemoteControlOperation.RESUME);
            } catch (final DisplayException displayException) {
                LOGGER.debug("Err", displayException);
            }
        }
    }

    /**
     * Creates the manager if absent, reapplies the stored methods and controller, then re-runs
     * setup. A DisplayException from the manager propagates to the caller.
     */
    public synchronized boolean retryRcDetection() throws DisplayException {
        final boolean setupCompleted;
        if (getSotiScreenManager() == null) {
            setSotiScreenManager(createSotiScreenManager(context));
        }

        final SotiScreenManager screenManager = getSotiScreenManager();
        screenManager.setSupportedRemoteControlMethods(preferredRcMethods);
        if (sonyController != null) {
            boolean isSonyRemoteControlEnabled =
                    (preferredRcMethods & RemoteControlMethods.RemoteControlMethod.RC_METHOD_SONY.getMask()) != 0;
            if (isSonyRemoteControlEnabled) {
                screenManager.initSonyController(sonyController);
            }
        }

        // Assignment inside the condition is deliberate. The failure counter is reset and the API
        // change broadcast only when setup succeeds.
        if (setupCompleted = setupScreenEngine()) {
            rcDetectionFailureTracker.resetCounter();

            final Intent supportFeaturesIntent = new Intent("net.quaritor.mobicontrol.RC_API_CHANGES");
            supportFeaturesIntent.putExtra("params", preferredRcMethods);
            sendLocalBroadcast(supportFeaturesIntent);
        }

        return setupCompleted;
    }

    void sendLocalBroadcast(final Intent intent) {
        nativeScreenWrapperAssistant.sendBroadcast(intent);
    }

    /**
     * The field changes only if the manager accepted the display without throwing.
     */
    public synchronized void setActiveDisplayId(int displayId) throws DisplayException {
        final SotiScreenManager screenManager = getSotiScreenManager();
        if (screenManager != null) {
            screenManager.setActiveDisplay(displayId);
            activeDisplayId = displayId;
            updateDefaultScreenCaptureInfo();
        }
    }

    synchronized void setColorReduction(final int value) {
        if (screenSetupCompleted) {
            try {
                getSotiScreenManager().setColorReduction(value);
            } catch (final DisplayException displayException) {
                LOGGER.debug("Err", displayException);
            }
        }
    }

    public void setDockedStatus(final boolean status) throws DisplayException {
        final SotiScreenManager screenManager = getSotiScreenManager();
        if (screenManager != null) {
            screenManager.setDockStatus(status);
        }
    }

    void setFeatureToggleManager(final FeatureChecker value) {
        nativeFeatureToggleManager = value;
    }

    public synchronized void setQuality(final int value) {
        if (screenSetupCompleted) {
            try {
                getSotiScreenManager().setQuality(value);
            } catch (final DisplayException displayException) {
                LOGGER.debug("Err", displayException);
            }
        }
    }

    synchronized void setScale(final int value) {
        if (screenSetupCompleted) {
            try {
                getSotiScreenManager().setScale(value);
            } catch (final DisplayException displayException) {
                LOGGER.debug("Err", displayException);
            }
        }
    }

    /**
     * Clearing the callback also unregisters the native callback, but only once setup has
     * completed.
     */
    void setScreenCallback(final ScreenCallbackListener callback) {
        LOGGER.debug("begin@ {}", callback);
        screenCallback = callback;
        if (screenSetupCompleted) {
            final SotiScreenManager screenManager = getSotiScreenManager();
            if (callback == null && screenManager != null) {
                screenManager.unregisterScreenCallback();
            }
        }
        LOGGER.debug("end");
    }

    void setSotiScreenManager(final SotiScreenManager screenManager) {
        synchronized (lockObject) {
            sotiScreenManager = screenManager;
        }
    }

    synchronized void setSupportedRemoteControlMethods(final int method) {
        // Stored before setup is attempted, so retryRcDetection can apply the methods later even
        // if setup fails now.
        preferredRcMethods = method;
        if (setupScreenEngine()) {
            try {
                getSotiScreenManager().setSupportedRemoteControlMethods(method);
                initializeScreenEngine();
            } catch (final DisplayException displayException) {
                LOGGER.debug("Err", displayException);
            }
        }
    }

    @Override
    public synchronized boolean setupScreenEngine() {
        final SotiScreenManager screenManager = getSotiScreenManager();
        if (screenManager == null) {
            return false;
        }

        // Settings are applied only when a helper is present. Each manager call failure is logged
        // and does not stop the steps that follow.
        RcSettings helper = remoteControlSettingsHelper;
        if (helper != null) {
            final Optional<RemoteResolutions.Resolution> customResolution =
                    helper.getCustomResolution(
                            DeviceBuildInfo.getManufacturer(), DeviceBuildInfo.getModel()
                    );

            if (customResolution.isPresent()) {
                final RemoteResolutions.Resolution resolution = customResolution.get();
                enforceCustomResolution(resolution.getWidth(), resolution.getHeight());
            }

            if (helper.isDialogSuppressed()) {
                updateMediaPermissionRequestDelay();
            }

            // Uses the configured scale if set. Otherwise API 34 (UPSIDE_DOWN_CAKE) uses the
            // resolution-based value and other versions use 0.
            withScreenManager(
                    sm -> sm.setMediaProjectionScalingDisabled(
                            helper.getMediaProjectionMaxScale()
                                    .or(Build.VERSION.SDK_INT == Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                                            ? getMediaProjectionScalingDisabledMaxScaleFromResolution()
                                            : 0)
                    ),
                    "failed to call setMediaProjectionScalingDisabled"
            );

            withScreenManager(
                    sm -> sm.setVirtualDisplayScalingDisabled(
                            helper.getVirtualDisplayMaxScale()
                                    .or(getDefaultVirtualDisplayMaxScale(DeviceBuildInfo.getModel()))
                    ),
                    "failed to call setVirtualDisplayScalingDisabled"
            );
        }

        // A zero product means no size has been read yet, either initially or after
        // enforceCustomResolution. READY is sent only when the read succeeds.
        if (width * height == 0) {
            try {
                if (readDefaultScreenCaptureInfo()) {
                    getSotiScreenManager().executeOperation(RemoteControlOperation.READY);
                }
            } catch (final DisplayException displayException1) {
                LOGGER.warn("Err", displayException1);
            }
        }

        // Completion is latched: once true it stays true, even if a later read fails.
        if (!screenSetupCompleted) {
            screenSetupCompleted = width * height > 0;
        }
        return screenSetupCompleted;
    }

    /**
     * Order matters. The manager is ensured, the engine is initialized, then rotation and display
     * ids are read before the manager receives the toggle manager and rotation. START is sent
     * last. The active display is reset to the default on every start.
     */
    public synchronized void start() {
        LOGGER.debug("begin");

        try {
            if (getSotiScreenManager() == null) {
                retryRcDetection();
            }
            initializeScreenEngine();
            rotation = getCorrectedRotation(getDefaultDisplay().getRotation());
            activeDisplayId = defaultDisplayId = getDefaultDisplay().getDisplayId();
            getSotiScreenManager().initFeatureToggleManager(nativeFeatureToggleManager);
            getSotiScreenManager().changeRotation(rotation);
            getSotiScreenManager().executeOperation(RemoteControlOperation.START);
        } catch (DisplayException displayException) {
            LOGGER.error("Err", displayException);
        }
        LOGGER.debug("end");
    }

    /**
     * Observers are removed before STOP, and READY follows STOP so the engine can be started
     * again.
     */
    public void stop() {
        LOGGER.debug("begin");
        unregisterScreenChangeObserver();
        unregisterRotationListener();
        if (screenSetupCompleted) {
            try {
                getSotiScreenManager().executeOperation(RemoteControlOperation.STOP);
                getSotiScreenManager().executeOperation(RemoteControlOperation.READY);
            } catch (final DisplayException displayException) {
                LOGGER.debug("Err", displayException);
            }
        }
        LOGGER.debug("end");
    }

    @Override
    protected void unregisterRotationListener() {
        if (rotationChangeListener != null) {
            nativeScreenWrapperAssistant.unregisterReceiver(rotationChangeListener);
            rotationChangeListener = null;
        }
    }

    @Override
    protected void unregisterScreenChangeObserver() {
        if (getSotiScreenManager() != null && screenChangeObserver != null) {
            getSotiScreenManager().unregisterScreenCallback();
            screenChangeObserver = null;
        }
    }

    public void updateMediaPermissionRequestDelay() {
        long delay = remoteControlSettingsHelper.getLaunchDelay();
        LOGGER.debug("updateMediaPermissionRequestDelay: delay {}", delay);
        // A zero delay leaves the manager's setting untouched.
        if (delay != 0L) {
            withScreenManager(
                    sm -> sm.setMediaPermissionRequestDelay(delay),
                    "Failed to update media permission request delay"
            );
        }
    }

    private void withScreenManager(
            ThrowingConsumer<SotiScreenManager, DisplayException> consumer, String errorMessage) {
        withScreenManager(screenManager -> {
            consumer.accept(screenManager);
            return null;
        }, errorMessage, () -> null);
    }

    SotiScreenManager createSotiScreenManager(Context ctx) {
        // When legacy RC Plus is enforced, the second argument is false.
        return new SotiScreenCaptureUnified(ctx, !isLegacyRcPlusEnforced(ctx), ctx::startActivity, null);
    }

    /**
     * Read-only view of the wrapper's state. getBpp reads the field directly; the other methods go
     * through synchronized getters.
     */
    public static class WrapperAccessor {
        private final NativeScreenEngineWrapper wrapper;

        public WrapperAccessor(NativeScreenEngineWrapper nativeScreenEngineWrapper) {
            this.wrapper = nativeScreenEngineWrapper;
        }

        int getBpp() {
            return wrapper.bpp;
        }

        public int getDefaultDisplayId() {
            return wrapper.getDefaultDisplayId();
        }

        public int getCorrectedHeight() {
            return wrapper.getCorrectedHeight();
        }

        public int getRotation() {
            return wrapper.getRotation();
        }

        public int getCorrectedWidth() {
            return wrapper.getCorrectedWidth();
        }
    }
}
