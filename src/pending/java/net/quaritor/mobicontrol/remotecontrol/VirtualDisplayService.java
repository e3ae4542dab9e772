/*
 * Provides a single capture service that backs a virtual display only from the Marshmallow API
 * level upward, passing raw frames and screen geometry to native code. getInstance returns null on
 * older systems, and start, stop and getScreenInfo each re-check the version. start creates a
 * ScreenDisplayManager when none is set, sends screen info, then runs the base start sequence.
 * stop runs the base teardown, which also clears the manager, so the next start builds a new one.
 */
package net.quaritor.mobicontrol.remotecontrol;

import android.content.Context;
import android.graphics.Point;
import android.media.Image;
import android.os.Build;
import android.util.Log;

import app.remotecontrol.ScreenDisplayManagerProvider2;

import app.platform.AndroidVersion;

public class VirtualDisplayService extends BaseScreenCapture {

    /**
     * Created lazily under the class lock; it stays null when unsupported, so every getInstance
     * call re-checks the version.
     */
    private static VirtualDisplayService instance;

    private VirtualDisplayService(final Context context) {
        // No observer is given, so startInternal and stopInternal send no started or stopped
        // callbacks.
        super(context, null);
    }

    static synchronized VirtualDisplayService getInstance(final Context mcContext) {
        if ((instance == null) && isSurfaceControlSupported()) {
            instance = new VirtualDisplayService(mcContext);
        }
        return instance;
    }

    private static boolean isSurfaceControlSupported() {
        final boolean result = Build.VERSION.SDK_INT >= AndroidVersion.MARSHMALLOW.getApiLevel();
        if (!result) {
            Log.w("soti-rc-service", "[VirtualDisplayService][isSurfaceControlSupported] >>> Unsupported");
        }
        return result;
    }

    @Override
    protected void onThrottleChanged(final boolean throttled) {
        //Do nothing
    }

    @Override
    public void closeImage(final Object image) {
        //nothing to do
    }

    @Override
    public boolean getScreenInfo() {
        if (isSurfaceControlSupported()) {
            updateScreenInfo(getScale());
            return true;
        }
        return false;
    }

    @Override
    protected void onFrameAvailable(final Image image) {
        // The Image is not closed in this class, and closeImage does nothing.
        NativeScreenEngine.nativeVirtualDisplayQueueFrameBuffer(image);
    }

    @Override
    protected void setVirtualDisplayScreenInfo(Point scaledSize, Point actualSize) {

        // Rotation is read from the default display, while both sizes come from the target display
        // through the base class.
        NativeScreenEngine.nativeVirtualDisplaySetScreenInfoWithDisplaySize(scaledSize.x, scaledSize.y,
                getWindowManager().getDefaultDisplay().getRotation(), 3, actualSize.x, actualSize.y);
    }

    @Override
    public boolean restart() {
        // Reports success without touching the display; rebuilds go through restartVideoEncoder
        // instead.
        Log.d("soti-rc-service", "[VirtualDisplayService][restart] - nop" + getScale());
        return true;
    }

    @Override
    public boolean start() {
        if (isSurfaceControlSupported()) {

            Log.d("soti-rc-service", "[VirtualDisplayService][start] - begin, scale=" + getScale());
            try {
                // An existing manager is kept, so a start after a failed startInternal reuses it;
                // only stopInternal clears it.
                if (getScreenDisplayManager() == null) {
                    Log.d("soti-rc-service", "[VirtualDisplayService][start] Creating new screen display manager!");

                    final ScreenDisplayManager manager = new ScreenDisplayManagerProvider2(getContext()).get();

                    if (manager == null) {
                        Log.e("soti-rc-service", "[VirtualDisplayService][start] >>> No appropriate display manager found!");
                        return false;
                    }

                    setScreenDisplayManager(manager);
                }
                // Screen info is sent at the same scale that startInternal then uses for the
                // display.
                updateScreenInfo(getScale());
                return startInternal();
            } catch (Exception err2) {
                // Exceptions are logged and yield false, but an AssertionError from createDisplay
                // is an Error and passes through uncaught.
                Log.w("soti-rc-service", "[VirtualDisplayService][start] Err=" + err2);
            } finally {
                Log.d("soti-rc-service", "[VirtualDisplayService][start] - end");
            }
        }
        return false;
    }

    @Override
    public void stop() {
        if (isSurfaceControlSupported()) {
            Log.d("soti-rc-service", "[VirtualDisplayService][stop] - begin");
            try {
                // false reports a normal stop rather than a cancellation; with no observer it has
                // no further effect.
                stopInternal(false);
            } catch (Exception err2) {
                Log.w("soti-rc-service", "[VirtualDisplayService][stop] Err=" + err2 );
            } finally {
                Log.d("soti-rc-service", "[VirtualDisplayService][stop] - end");
            }
        }
    }
}
