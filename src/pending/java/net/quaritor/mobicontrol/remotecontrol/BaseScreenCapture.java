/*
 * Captures a display for remote view by building a surface at a scaled size and having a
 * ScreenDisplayManager back a virtual display with it. Content leaves in one of two ways: as
 * encoded video from VideoEncoder, packed into length-prefixed byte messages for
 * NativeScreenEngine, or as RGBA images from an ImageReader handed to the subclass's
 * onFrameAvailable. A subclass sets a display manager and then calls startInternal, which marks
 * the status ACTIVE and creates the display. stopInternal tears everything down and clears the
 * manager. syncLock guards the encoder, image reader and display handle across creation,
 * reconfiguration, reset and frame delivery, while statusLock guards the INACTIVE/ACTIVE/PAUSED
 * status that pause, resume and throttling change.
 */
package net.quaritor.mobicontrol.remotecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import app.platform.HandlerProvider;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseScreenCapture implements RemoteViewController {
    public static final int FLAG_OPTION_8 = 8;
    public static final int FLAG_OPTION_16 = 16;
    public static final int FLAG_OPTION_16384 = 16384;
    public static final int FLAG_OPTION_32768 = 32768;
    static final int UNUSED_FLAG_5 = 5;
    static final String HANDLER_NAME = "handler$soti";
    /**
     * Scales are percentages of the real display size; getScaledDisplaySize treats 100 and 0 alike
     * as full size, and SCALE_STEP is how far the encoder retry loop drops after each failed
     * attempt.
     */
    protected static final int MAX_SCALE = 100;
    protected static final int MIN_SCALE = 4;
    protected static final int SCALE_STEP = 10;
    protected static final int NO_SCALE = 0;

    /**
     * Held while the encoder, imageReader or virtualDisplayHandle is replaced or released, and
     * while a frame is delivered, so a reader is never closed mid-delivery.
     */
    private final Object syncLock = new Object();
    private final Context context;
    private final DisplayManager displayManager;
    private final RemoteViewObserver observer;
    private final WindowManager windowManager;
    /**
     * Handle returned by the display manager; null means no virtual display exists, which
     * startInternal and resumeThrottled test.
     */
    private Object virtualDisplayHandle;
    private Point lastScreenSize;
    private int scale = MAX_SCALE;
    /**
     * Zero means no override; any other value replaces the requested scale in surface creation and
     * in setScale's return value.
     */
    private final AtomicInteger hardwareScale = new AtomicInteger(NO_SCALE);

    private ScreenDisplayManager screenDisplayManager;
    /**
     * Selects the encoder path in obtainSurface; startVideoEncoder clears it on failure, so later
     * surfaces fall back to an ImageReader.
     */
    private boolean encodingEnabled;
    private long lastFrameTimestamp;
    private int dpi;
    private int orientation;
    private int rotation;
    /**
     * When set, obtainSurface reuses this encoder's input surface instead of building a new
     * encoder.
     */
    private VideoEncoder encoder;
    private ThrottleControl throttleControl;
    private EncoderStatus status = EncoderStatus.INACTIVE;
    private final ReentrantLock statusLock = new ReentrantLock();

    private int activeDisplayId;
    /**
     * FrameListener compares incoming callbacks against this field, so frames from a reader that
     * has been replaced or closed are ignored.
     */
    private ImageReader imageReader;
    private final FrameListener imageListener;

    protected BaseScreenCapture(Context context, RemoteViewObserver observer) {
        this.context = context;
        this.observer = observer;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        this.imageListener = new FrameListener();
        initDisplayId();
    }

    /**
     * Falls back to the default display when the active id is the default's or no longer resolves,
     * since DisplayManager.getDisplay returns null for an unknown id.
     */
    private Display getTargetDisplay() {

        Display defaultDisplay = getDefaultDisplay2();

        if (getActiveDisplayId() != defaultDisplay.getDisplayId()) {
            Display requestedDisplay = displayManager.getDisplay(this.getActiveDisplayId());
            if (requestedDisplay != null) {
                return requestedDisplay;

            }

        }

        return defaultDisplay;
    }

    @SuppressLint("WrongConstant")
    private Surface obtainSurface(int scale, Point actualSize) {
        Log.i("soti-rc-service", "[BaseScreenCapture][getSurface] Target Display scale = " + scale);

        Surface surface = null;
        if (encodingEnabled) {
            VideoEncoder ve = encoder;
            if(ve!=null){
                Log.i("soti-rc-service", "[BaseScreenCapture][getSurface] encoder is not null");
                surface=ve.getInputSurface();
                ve.getInputSize(actualSize);
            }else {
                Log.i("soti-rc-service", "[BaseScreenCapture][getSurface] encoder is null");
                surface = createVideoEncoderSurfaceWithMaxScale(scale, actualSize);
            }
            Log.i("soti-rc-service", "[BaseScreenCapture][getSurface] VideoEncoder surface is Null: " + (surface == null));
        }

        if (surface == null) {
            if (imageReader != null) {
                // The old reader is closed before it is replaced, so callbacks from it no longer
                // match the field and are dropped.
                imageReader.close();
            }
            int imageScale = (hardwareScale.get() != 0 ? hardwareScale.get() : scale);
            Point imageSize = getScaledDisplaySize(imageScale);
            actualSize.set(imageSize.x, imageSize.y);
            // Up to four images can be held at once; acquireLatestImage in FrameListener discards
            // older queued ones.
            imageReader = ImageReader.newInstance(actualSize.x, actualSize.y, PixelFormat.RGBA_8888, 4);
            // Frame callbacks run on the shared named handler thread, not on the caller's thread.
            imageReader.setOnImageAvailableListener(imageListener, getHandler());
            Log.i("soti-rc-service", "[BaseScreenCapture][getSurface] imageReader is created!");
            surface = imageReader.getSurface();
        }
        return surface;
    }

    private void initDisplayId() {
        final Display defaultDisplay = getDefaultDisplay2();
        // If no default display is returned, activeDisplayId stays 0.
        if (defaultDisplay != null) {
            activeDisplayId = defaultDisplay.getDisplayId();
        }
    }

    /**
     * Writes value big-endian into four bytes and returns the index just past them; e.g., 300
     * (0x0000012C) at index 0 writes 00 00 01 2C and returns 4.
     */
    private int writeInt(final int value, final byte[] data, final int startIndex) {
        int index = startIndex;
        data[index++] = (byte) ((value >> 24) & 0xFF);
        data[index++] = (byte) ((value >> 16) & 0xFF);
        data[index++] = (byte) ((value >> 8) & 0xFF);
        data[index++] = (byte) (value & 0xFF);

        return index;
    }

    /**
     * Replaces throttleControl and encoder with new instances and starts the encoder at the given
     * size. A null return is treated as failure by the retry loop. The callback keeps a reference
     * to the actualSize Point and reads it on each packet.
     */
    private Surface createVideoEncoderSurface(Point actualSize) {
        Log.i("soti-rc-service", "[BaseScreenCapture][createVideoEncoderSurface] Target Display size = " + actualSize);

        throttleControl = new ThrottleControl();
        encoder = new VideoEncoder();
        return encoder.start(actualSize.x, actualSize.y, 0, dpi, 0, 0, 0, rotation, false, new VideoEncoder.EncoderCallback() {
            @Override
            public void onEncodedData(byte[] data, int offset, int size, boolean keyFrame) {
                final int msgType = keyFrame ? 60 : 61;
                // Key frames add four header bytes: 4 length bytes, 3 header bytes, 4 extra bytes
                // and 4 frame-size bytes make 15 plus payload, against 11 otherwise; e.g., a
                // 1000-byte key frame gives a 1015-byte message.
                int totalLength = keyFrame ? (15 + size) : (11 + size);
                byte[] result = new byte[totalLength];

                // The length prefix counts the whole message, its own four bytes included.
                int index = writeInt(totalLength, result, 0);

                result[index++] = (byte) 0xd6;
                result[index++] = (byte) msgType;
                result[index++] = (byte) 0;

                if (keyFrame) {
                    result[index++] = (byte) 32;
                    result[index++] = (byte) 0;
                    // The cast keeps only the low eight bits of orientation.
                    result[index++] = (byte) orientation;
                    result[index++] = (byte) 16;
                }

                // This is the picture's pixel count, not the payload length; e.g., 720x1280 gives
                // 921600.
                int frameSize = actualSize.x * actualSize.y;

                // the high bit of the frame size marks a throttled frame
                final boolean throttleActive =throttleControl.checkThrottle();
                if (throttleActive) {
                    // Setting the top bit makes the int negative, which writeInt still emits
                    // correctly because it only shifts and masks.
                    frameSize |= 0x80000000;
                }
                index = writeInt(frameSize, result, index);

                // At this point index equals totalLength minus size, so the payload fills the
                // message exactly.
                System.arraycopy(data, offset, result, index, size);
                NativeScreenEngine.OnData(result, 0, totalLength);
            }

            @Override
            public void onEndOfStream(boolean eos) {
                // Status moves to PAUSED only when throttling is engaged and the next frame would
                // be a check frame; otherwise end of stream leaves the status unchanged.
                if (throttleControl.isPauseFrame()) {
                    Log.i("soti-rc-service", "VideoEncoder: ThrottleControl: pause");
                    setStatus(EncoderStatus.PAUSED);
                }
            }
        });
    }

    /**
     * Starts at the hardware override when one is set, else at maxScale, and retries 10 points
     * lower after each null surface until the scale would drop below 10. E.g., starting at 45 it
     * tries 45, 35, 25 and 15 and then returns null. actualSize is left holding the last size
     * tried.
     */
    private Surface createVideoEncoderSurfaceWithMaxScale(int maxScale, Point actualSize) {
        Log.i("soti-rc-service", "[BaseScreenCapture][createVideoEncoderSurfaceWithMaxScale] requested max scale = " + maxScale);
        if (hardwareScale.get() != 0) {
            maxScale = hardwareScale.get();
            Log.i("soti-rc-service", "[BaseScreenCapture][createVideoEncoderSurfaceWithMaxScale] hardware scaling is disabled, fixed scale = " + maxScale);
        }

        Surface surface;
        while(true) {
            Point scaledSize = getScaledDisplaySize(maxScale);
            actualSize.set(scaledSize.x, scaledSize.y);
            surface = createVideoEncoderSurface(actualSize);
            if (surface != null) {
              break;
            }
            maxScale -= SCALE_STEP;
            if (maxScale < SCALE_STEP) {
              break;
            }
            Log.w("soti-rc-service", "[BaseScreenCapture][createVideoEncoderSurfaceWithMaxScale] can't create codec, fallback to new scale = " + maxScale);
        }

        return surface;
    }

    private Display getDefaultDisplay2() {
        return windowManager.getDefaultDisplay();
    }

    private Point getRealDisplaySize() {
        Point actualSize = new Point();
        Display targetDisplay = getTargetDisplay();
        // getRealSize gives the full display size without subtracting system decoration areas.
        targetDisplay.getRealSize(actualSize);

        Log.i("soti-rc-service", "[BaseScreenCapture][getRealDisplaySize] selected display id = " + targetDisplay.getDisplayId() + " Actual Display size = " + actualSize);

        return actualSize;
    }

    WindowManager getWindowManager() {
        return windowManager;
    }

    public boolean isEncodingEnabled() {
        return encodingEnabled;
    }

    public boolean isEncoderCreated() {
        return encoder != null;
    }

    /**
     * Only the status changes here; nothing is torn down, and resumeVideoEncoder rebuilds the
     * display when it finds PAUSED.
     */
    public void pauseVideoEncoder() {
        Log.i("soti-rc-service", "VideoEncoder: pause");
        boolean isActive = isEncoderCreated() && getStatus() == EncoderStatus.ACTIVE;
        if (isActive) {
            setStatus(EncoderStatus.PAUSED);
        }
    }

    /**
     * Discards the current encoder so obtainSurface builds a fresh one, or an ImageReader when
     * encoding is off. It then has the manager rebind the virtual display to the new surface and
     * returns that surface's size. Throws AssertionError when no manager is set.
     */
    protected Point reconfigureDisplay(int newScale) {
        Log.i("soti-rc-service", "[BaseScreenCapture][reconfigureDisplay] screenDisplayManager == null: " + (screenDisplayManager == null));
        if(screenDisplayManager==null){
            Log.wtf("soti-rc-service", ">>> Failed to reconfigure display - missing manager init!");
            throw new AssertionError("Display cannot be reconfigured without setting up display manager");
        }

        Point actualSize;
        synchronized (syncLock) {
            VideoEncoder ve =  this.encoder;
            if(ve!=null){
                ve.cleanup2();
                this.encoder = null;
            }

            actualSize = new Point();
                Surface targetSurface = obtainSurface(newScale, actualSize);

            Log.i("soti-rc-service", "[BaseScreenCapture][reconfigureDisplay] creating new virtual display handle");
            virtualDisplayHandle= screenDisplayManager.reconfigureDisplay(actualSize, targetSurface);

        }
        return actualSize;
    }

    protected void resetDisplay() {
        Log.i("soti-rc-service", "[BaseScreenCapture][resetDisplay] Resetting display start");
        // Each resource is nulled after release, so a repeated call does nothing. The display is
        // only released while a manager is still set, which is why stopInternal resets before
        // clearing the manager.
        synchronized (syncLock) {

            if (imageReader != null) {
                Log.i("soti-rc-service", "[BaseScreenCapture][resetDisplay] Resetting imageReader");
                imageReader.close();
                imageReader = null;

            }

            if (screenDisplayManager != null && virtualDisplayHandle != null) {
                Log.i("soti-rc-service", "[BaseScreenCapture][resetDisplay] Resetting virtual display");
                screenDisplayManager.releaseDisplay(virtualDisplayHandle);
                virtualDisplayHandle = null;
            }

            if (encoder != null) {
                Log.i("soti-rc-service", "[BaseScreenCapture][resetDisplay] Resetting encoder");
                encoder.cleanup2();
                encoder = null;
            }
        }
    }

    /**
     * When ACTIVE with an encoder, this rebuilds the display at the current scale. From PAUSED
     * only the resume half acts, and from INACTIVE nothing happens.
     */
    public void restartVideoEncoder() {
        Log.i("soti-rc-service", "VideoEncoder: restart");
        pauseVideoEncoder();
        resumeVideoEncoder();
    }

    /**
     * With a manager present, the virtual display is rebound to a new surface and the status
     * returns to ACTIVE. Without one, the encoder is discarded and start() rebuilds from INACTIVE.
     */
    public void resumeVideoEncoder() {
        boolean status  = getStatus() == EncoderStatus.PAUSED;
        if (!status) {
            Log.i("soti-rc-service", "VideoEncoder: resume, paused = " + status);
            return;
        }
        Log.i("soti-rc-service", "resumeVideoEncoder, VirtualDisplayHandle is null = " + (this.virtualDisplayHandle == null) + ", scale = " + getScale());

        Log.i("soti-rc-service", "resumeVideoEncoder, screenDisplayManager is null = " + (screenDisplayManager == null));
        if (screenDisplayManager != null) {
            reconfigureDisplay(getScale());
            setStatus(EncoderStatus.ACTIVE);
        } else {
            if (this.encoder != null) {
                this.encoder.cleanup2();
                this.encoder = null;
            }
            setStatus(EncoderStatus.INACTIVE);
            start();
        }
    }

    /**
     * Nothing is rebuilt; the new id takes effect the next time getTargetDisplay resolves a size.
     */
    public void setActiveDisplayId(final int displayId) {
        Log.d("soti-rc-service", "[BaseScreenCapture] [setActiveDisplayId] displayId =" + displayId);
        if (this.activeDisplayId != displayId) {
            this.activeDisplayId = displayId;
        }
    }

    /**
     * The value becomes the fixed scale override used by surface creation and setScale, and 0
     * clears it; the current surface is left unchanged.
     */
    public void setHardwareScalingDisabled(final int maxScale) {
        final int prevScale = hardwareScale.getAndSet(maxScale);
        if (prevScale != maxScale) {
            Log.d("soti-rc-service", "[BaseScreenCapture] [setHardwareScalingDisabled] maxScale = " + maxScale);
        }
    }

    protected void setLastFrameTimestamp(final long lastFrameTimestamp) {
        this.lastFrameTimestamp = lastFrameTimestamp;
    }

    protected void setStatus(final EncoderStatus status) {
        try {
            statusLock.lock();
            this.status = status;
        } finally {
            statusLock.unlock();
        }
    }

    public void setRotation(final int rotation) {
        this.rotation = rotation;
    }

    protected void setScreenDisplayManager(ScreenDisplayManager screenDisplayManager) {
        this.screenDisplayManager = screenDisplayManager;
    }


    /**
     * lastScreenSize starts null, so the first call always stores the size; the subclass receives
     * both sizes on every call.
     */
    protected void setScreenInfo(Point scaledSize) {
        Log.i("soti-rc-service", "[BaseScreenCapture][setScreenInfo] size = " + scaledSize);
        Point actualSize = getRealDisplaySize();

        setVirtualDisplayScreenInfo(scaledSize, actualSize);

        if (!scaledSize.equals(this.lastScreenSize)) {
            Log.i("soti-rc-service", "[BaseScreenCapture][setScreenInfo] different than lastScreensize, update to " + scaledSize);
            this.lastScreenSize = scaledSize;
        }

    }


    /**
     * Returns false at once when encoding is off. Otherwise it builds an encoder through the
     * scale-fallback loop and calls start(); the next display creation through obtainSurface then
     * reuses that encoder's input surface. When PAUSED, start is skipped and the encoder waits for
     * a resume. Any failure or exception turns encoding off and disposes of the encoder.
     */
    public boolean startVideoEncoder() {
        boolean result;
        if (!encodingEnabled) {
            result = false;
        } else {
            throttleControl = null;
            encoder = null;
            result = false;
            try {
                Point point = new Point();
                Surface createdSurface = createVideoEncoderSurfaceWithMaxScale(getScale(), point);
                result = createdSurface != null;
                if (result) {
                    if (getStatus() != EncoderStatus.PAUSED) {
                        result = start();
                    }
                } else {
                    Log.e("soti-rc-service", "VideoEncoder: Failed to initialize encoder");
                }
            } catch (Exception e) {
                Log.e("soti-rc-service", "VideoEncoder: Failed to initialize encoder", e);
            }

            Log.i("soti-rc-service", "VideoEncoder: startVideoEncoder: " + result + ", scale: " + getScale() + ", status: " + getStatus());

            if (!result) {
                encodingEnabled = false;
                VideoEncoder videoEncoder = encoder;
                if (videoEncoder != null) {
                    videoEncoder.cleanup2();
                    encoder = null;
                }
            }
        }
        return result;
    }

    public void stopVideoEncoder() {
        Log.i("soti-rc-service", "VideoEncoder: stopVideoEncoder");
        stop();
        encoder = null;
    }

    /**
     * Derives the scaled size from the target display, then forwards it with the real size through
     * setScreenInfo.
     */
    protected void updateScreenInfo(int scale) {
        Log.i("soti-rc-service", "[BaseScreenCapture][updateScreenInfo] Scaled Display size = " + scale);
        Point scaledSize = getScaledDisplaySize(scale);
        setScreenInfo(scaledSize);
    }

    /**
     * Clears the throttle flag, and creates a display at the current scale and marks it ACTIVE if
     * none exists; an existing display keeps running. Does nothing when encoding is off or before
     * an encoder has first been created.
     */
    public void resumeThrottled() {
        if (isEncodingEnabled() && throttleControl != null) {
            Log.i("soti-rc-service", "VideoEncoder: ThrottleControl: resume, virtualDisplayHandle is null: = " + (this.virtualDisplayHandle == null));
            throttleControl.resume();
            if (this.virtualDisplayHandle == null) {
                createDisplay(getScale());
                setStatus(EncoderStatus.ACTIVE);
            }
        }
    }

    public void onOrientationChanged(final int newOrientation) {
        this.changeOrientation(newOrientation, false);
    }

    /**
     * The new value is stored before the restart, so key frames written from now on carry it.
     */
    public void changeOrientation(final int newOrientation, boolean forceRestart) {
        Log.i("soti-rc-service", String.format("VideoEncoder: Orientation changed from %d to %d, force restart %b", orientation, newOrientation, forceRestart));
        if (newOrientation == orientation && !forceRestart) {
            return;
        }
        this.orientation = newOrientation;

       restartVideoEncoder();
    }

    /**
     * Unlike reconfigureDisplay, this keeps any existing encoder, whose input surface
     * obtainSurface reuses, and asks the manager for a new display rather than rebinding. A null
     * handle from the manager tells startInternal the creation failed. Throws AssertionError
     * without a manager.
     */
    protected Point createDisplay(int targetScale) {

        Log.i("soti-rc-service", "[BaseScreenCapture][createDisplay] scale: " + targetScale);

        if (screenDisplayManager == null) {
            Log.wtf("soti-rc-service", ">>> Failed to create display - missing manager init!");
            throw new AssertionError("Display cannot be created without setting up display manager");
        }

        synchronized (syncLock) {

        Point actualSize = new Point();
        Surface surface = obtainSurface(targetScale, actualSize);
        Log.i("soti-rc-service", "[BaseScreenCapture][createDisplay] creating new virtual display handle");
        this.virtualDisplayHandle = screenDisplayManager.createDisplay(actualSize, surface);

        return actualSize;
        }
    }

    protected Handler getHandler() {
        return HandlerProvider.getHandler(HANDLER_NAME);
    }

    /**
     * The status is set ACTIVE before the display is created, so the first frames delivered pass
     * FrameListener's status check. It reverts to INACTIVE when no handle comes back, and only a
     * successful start notifies the observer.
     */
    protected boolean startInternal() {
        Log.i("soti-rc-service", "[BaseScreenCapture][doHandleStartInternal] projectionStatus is set to active!");
        setStatus(EncoderStatus.ACTIVE);
        createDisplay(getScale());

        if (virtualDisplayHandle == null) {
            Log.e("soti-rc-service", "Failed to create display");
            setStatus(EncoderStatus.INACTIVE);
            Log.i("soti-rc-service", "[BaseScreenCapture][doHandleStartInternal] projectionStatus is set to inactive!");
            return false;
        }

        if (observer != null) {
            observer.onRemoteViewStarted();
        }

        return true;
    }

    /**
     * Order matters: INACTIVE comes first so FrameListener closes incoming frames, resetDisplay
     * needs the manager to release the display, and only then is the manager cleared.
     */
    protected void stopInternal(final boolean cancelled) {
        Log.i("soti-rc-service", "[BaseScreenCapture][doHandleStopInternal] projectionStatus is set to inactive!");
        setStatus(EncoderStatus.INACTIVE);
        resetDisplay();

        RemoteViewObserver observer = this.observer;
        if (observer != null) {
            observer.onRemoteViewStopped(cancelled);
        }
        setScreenDisplayManager(null);
    }

    /**
     * Only stores the values: they take effect when the next surface or encoder is created, and
     * dpi goes to VideoEncoder.start.
     */
    public void configure(boolean encodingEnabled, int dpi) {
        this.encodingEnabled = encodingEnabled;
        this.dpi = dpi;
    }

    protected int getActiveDisplayId() {
        return activeDisplayId;
    }

    Context getContext() {
        return context;
    }

    @Override
    public int setScale(final int scale) {
        Log.d("soti-rc-service", "[BaseScreenCapture] [setScale] scale=" + scale);
        if (this.scale != scale) {
            this.scale = scale;
        }


        return hardwareScale.get() == 0 ? scale : hardwareScale.get();
    }

    protected long getLastFrameTimestamp() {
        return lastFrameTimestamp;
    }

    protected EncoderStatus getStatus() {
        try {
            statusLock.lock();
            return status;
        } finally {
            statusLock.unlock();
        }
    }

    protected int getScale() {
        return scale;
    }

    /**
     * Divides both sides by 100/targetScale, truncates, and raises odd results to even. E.g.,
     * 1080x2340 at 25 gives a factor of 4, so 270 and 585, giving 270x586. Scales outside 1..99
     * return the real size.
     */
    protected Point getScaledDisplaySize(int targetScale) {
        Point actualSize = getRealDisplaySize();

        Log.i("soti-rc-service", "[BaseScreenCapture][getScaledDisplaySize] selected display scale = " + targetScale);

        Point scaledSize = actualSize;
        if (targetScale > 0 && targetScale < 100) {
            double factor = MAX_SCALE / (double) targetScale;
            double newWidth = actualSize.x / factor;
            double newHeight = actualSize.y / factor;
            int newIntWidth = ((int) newWidth);
            int newIntHeight = ((int) newHeight);
            scaledSize = new Point(newIntWidth % 2 != 0 ? newIntWidth + 1 : newIntWidth, newIntHeight % 2 != 0 ? newIntHeight + 1 : newIntHeight);
            Log.i("soti-rc-service", "[BaseScreenCapture][getScaledDisplaySize] Scaled Display size = " + scaledSize);
        }
        return scaledSize;
    }

    protected ScreenDisplayManager getScreenDisplayManager() {
        return screenDisplayManager;
    }

    protected abstract void onThrottleChanged(boolean throttled);

    /**
     * Called on the handler thread under syncLock while ACTIVE; the frame is not closed here, so
     * the implementation owns it.
     */
    protected abstract void onFrameAvailable(Image frame);

    /**
     * Receives the scaled size and the real size of the target display.
     */
    protected abstract void setVirtualDisplayScreenInfo(Point scaledSize, Point actualSize);

    protected enum EncoderStatus {
        INACTIVE, ACTIVE, PAUSED
    }

    /**
     * Counts encoded frames, and on every divisor-th frame checks the time since the last check. A
     * check at divisor 10 within 15 s marks the frame throttled; a check at divisor 16, or one
     * after 15 s, is unmarked and sets the divisor to 10. E.g., at 30 fps the 16th frame resets
     * the divisor, then every 10th frame is marked.
     */
    private static class ThrottleControl {
        private static final int THROTTLED_DIVISOR = 10;
        private static final int RESUME_DIVISOR = THROTTLED_DIVISOR + 6;
        private static final int WINDOW_MS = 15000;
        private static final int RESUME_WINDOW_MS = 1000;

        private int frameCounter;
        private boolean throttled;
        private long lastTime;
        private int divisor;

        public ThrottleControl() {
            reset();
        }

        /**
         * If the last check was under a second ago, the divisor goes back to 16, so the next check
         * is unmarked.
         */
        public void resume() {
            throttled = false;
            if (System.currentTimeMillis() - lastTime < RESUME_WINDOW_MS) {
                divisor = RESUME_DIVISOR;
            }
        }

        /**
         * The counter restarts at each check frame, and lastTime is updated whether or not the
         * frame is marked.
         */
        public boolean checkThrottle() {
            ++frameCounter;
            boolean check = frameCounter % divisor == 0;
            if (check) {
                frameCounter = 0;
                long now = System.currentTimeMillis();
                if (divisor != RESUME_DIVISOR && now - lastTime < WINDOW_MS) {
                    throttled = true;
                    check = true;
                    lastTime = now;
                } else {
                    lastTime = now;
                    check = false;
                    divisor = THROTTLED_DIVISOR;
                }
                return check;
            }
            return false;
        }

        /**
         * True when throttled and the next frame will be a check frame; e.g., divisor 10 with
         * frameCounter 9.
         */
        public boolean isPauseFrame() {
            return throttled && (frameCounter + 1) % divisor == 0;
        }


        /**
         * Divisor 16 makes the first check after a reset unmarked.
         */
        public void reset() {
            frameCounter = 0;
            throttled = false;
            lastTime = System.currentTimeMillis();
            divisor = RESUME_DIVISOR;
        }
    }


    /**
     * Ignores callbacks from a replaced reader and holds syncLock so the reader cannot be closed
     * mid-delivery. Frames with no planes, or arriving while not ACTIVE, are closed at once so the
     * reader's four buffers stay available.
     */
    private class FrameListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            if (imageReader == null) {
                return;
            }
            try {
                synchronized (syncLock) {
                    if(imageReader==BaseScreenCapture.this.imageReader) {
                        Image frame = imageReader.acquireLatestImage();

                        if (frame != null && frame.getPlanes().length > 0 && getStatus() == EncoderStatus.ACTIVE) {

                            onFrameAvailable(frame);
                        } else if (frame != null) {
                            frame.close();
                        }
                    }
                }
            } catch (IllegalStateException err2) {
                Log.w("soti-rc-service", "[BaseScreenCapture$ImageReadyCallback][onImageAvailable] Err=" + err2 );
            }
        }
    }
}
