/*
 * A single process-wide screen recorder that forwards commands to a ScreenRecordSession on its own
 * handler thread. getInstance creates the instance, which holds a weak reference to the context
 * and a Handler on a looper that HandlerRegistry provides under a random name. releaseInstance
 * quits that looper and drops the instance. The public methods check state on the caller's thread,
 * then post messages, and the callback runs session start, mute, pause and resume on the handler
 * thread. A failed start is reported by a local ACTION_MUXER_ERROR broadcast rather than by a
 * return value.
 */
package screenrecord;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Random;

import net.quaritor.media.MediaCaptureParams;

import broadcast.LocalBroadcastHelper;
import app.system.PermissionCompat;
import app.task.HandlerRegistry;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {

    /**
     * Bits sent as the session mode in arg2 of MSG_START_SESSION; video is always set.
     */
    public static final int CODEC_VIDEO = 0x01;
    public static final int CODEC_AUDIO = 0x02;

    /**
     * Action names are prefixed with the package id. Of these, only ACTION_MUXER_ERROR is sent
     * from this class.
     */
    public static final String ACTION_MUXER_STARTED = RecordBuildConfig.PACKAGE_ID + ".action.MUXER_STARTED";
    public static final String ACTION_MUXER_STOPPED = RecordBuildConfig.PACKAGE_ID + ".action.MUXER_STOPPED";
    public static final String ACTION_MUXER_ERROR = RecordBuildConfig.PACKAGE_ID + ".action.MUXER_ERROR";
    public static final String ACTION_MUXER_OVERFLOW = RecordBuildConfig.PACKAGE_ID + ".action.MUXER_OVERFLOW";

    /**
     * Message codes for the handler callback. MSG_RESERVED has no case and falls to the default,
     * and the diagnostic message uses its own separate code.
     */
    private static final int MSG_RESERVED = 0xbeef;
    private static final int MSG_START_SESSION = 0xbef0;
    private static final int MSG_SET_PAUSED = 0xbef1;
    private static final int MSG_PAUSE = 0xbef2;
    private static final int MSG_RESUME = 0xbef3;

    /**
     * Read and written only under the class lock, in getInstance and releaseInstance.
     */
    private static ScreenRecorder sharedInstance;

    private final DisplayMetrics displayMetrics;
    private MediaCaptureParams captureParams;
    private ScreenRecordSession session;
    /**
     * Weak because the recorder is held statically, so it does not keep the context alive. Each
     * use of the context checks for null.
     */
    private WeakReference<Context> contextRef;
    private Handler handler;
    /**
     * Configuration orientation read at start and sent as arg1 of MSG_START_SESSION; setMuted
     * resets it to undefined.
     */
    private int startOrientation = Configuration.ORIENTATION_UNDEFINED;
    private final String handlerThreadName;

    private ScreenRecorder(final Context ctx) {
        // Display metrics are read once here and reused by every session this instance starts.
        displayMetrics = ctx.getResources().getDisplayMetrics();
        contextRef = new WeakReference<>(ctx);
        handlerThreadName = generateHandlerName();
        // HandlerRegistry supplies the looper for this name; messages posted to handler are
        // processed on that thread by createCallback.
        handler = new Handler(HandlerRegistry.getHandler(handlerThreadName).getLooper(),
                createCallback());
    }

    public static synchronized void releaseInstance() {
        if (sharedInstance != null) {
            // Quits the looper before dropping the instance, so the next getInstance builds a new
            // handler under a new name.
            sharedInstance.releaseHandler();
            sharedInstance = null;
        }
    }

    private Handler.Callback createCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // diagnostic message sent before a record session starts
                if (msg.what == 49878) {
                    // Answered before the session check, because start sends this message before
                    // it creates the session.
                    Log.i("SR", "Screen recording command handler tested ok");
                    return true;
                }
                // All other messages are left unhandled while no session exists.
                if (session == null) {
                    return false;
                }

                boolean ret = true;
                switch (msg.what) {
                    case MSG_START_SESSION: {
                        // A null projection or unset capture params leaves the session unstarted
                        // and sends no broadcast.
                        if (msg.obj == null || captureParams == null) {
                            ret = false;
                        } else {
                            // arg2 carries the CODEC mode bits, and arg1 carries the start
                            // orientation.
                            session.setMode(msg.arg2);
                            if (!session.start((MediaProjection) msg.obj,
                                    displayMetrics, captureParams, msg.arg1)) {
                                final Context ctx = contextRef.get();
                                if (ctx != null) {
                                    // The failure is broadcast only while the context is still
                                    // reachable.
                                    LocalBroadcastHelper.getInstance(ctx).
                                            sendBroadcast(new Intent(ACTION_MUXER_ERROR));
                                }
                            }
                        }
                        break;
                    }
                    case MSG_SET_PAUSED: {
                        // arg1 equal to 1 means muted; this message calls setMuted, not pause.
                        boolean paused = msg.arg1 == 1;
                        session.setMuted(paused);
                        break;
                    }
                    case MSG_PAUSE: {
                        ret = session.pause();
                        break;
                    }
                    case MSG_RESUME: {
                        ret = session.resume();
                        break;
                    }
                    default:
                        ret = false;
                }
                return ret;
            }
        };
    }

    /**
     * Only the first caller's context is kept for the life of the instance; contexts passed later
     * are ignored.
     */
    public static synchronized ScreenRecorder getInstance(final Context ctx) {
        if (sharedInstance == null) {
            sharedInstance = new ScreenRecorder(ctx);
        }
        return sharedInstance;
    }

    private boolean hasAudioPermission(final Context ctx) {
        return PermissionCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private boolean isSessionActive() {
        return (session != null) && session.isActive();
    }

    private String generateHandlerName() {
        // Used as the HandlerRegistry key both in the constructor and in releaseHandler.
        return "screen-record-handler#" + new Random(System.currentTimeMillis()).nextInt();
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the looper if the instance is garbage-collected without releaseInstance.
        releaseHandler();

        super.finalize();
    }

    public boolean isPaused() {
        return (session != null) && session.isPaused();
    }

    public boolean isRecording() {
        return isSessionActive();
    }

    public boolean pause() {
        // State is checked on the caller's thread, but the pause itself runs later on the handler
        // thread, so true means only that the request was posted.
        if (!isSessionActive() || session.isPaused()) {
            return false;
        }

        Message m = handler.obtainMessage(MSG_PAUSE);
        handler.sendMessage(m);

        return true;
    }

    public boolean resume() {
        // As with pause, true means only that the resume message was posted.
        if (!isSessionActive() || !session.isPaused()) {
            return false;
        }

        Message m = handler.obtainMessage(MSG_RESUME);
        handler.sendMessage(m);

        return true;
    }

    public boolean start(MediaProjection mediaProjection, MediaCaptureParams params)
            throws RecordException {
        final Context ctx = contextRef.get();
        // Both video and audio params are required, even when audio permission is missing.
        if (ctx == null || params.getVideoParams() == null || params.getAudioParams() == null) {
            throw new RecordException("Invalid state/arguments");
        }

        // A released handler or a dead looper thread makes start return false without creating a
        // session.
        if (handler == null || handler.getLooper() == null ||
                !handler.getLooper().getThread().isAlive()) {
            Log.wtf("SR", "Recording handler thread not operating ..");

            return false;
        }

        // posts a diagnostic message to check that the handler thread processes messages
        Log.i("SR", "Sending diagnostic test message before record session ..");
        handler.sendEmptyMessage(49878);

        // Each start builds a new session on the same handler and replaces the field.
        session = new ScreenRecordSession(ctx, handler);

        Log.i("SR", "Screen recording session object: " + session);

        captureParams = params;
        startOrientation = ctx.getResources().getConfiguration().orientation;
        Log.i("SR", String.format("Media params: %s\n\tstart-orientation: %s", captureParams,
                startOrientation));

        // Mode of the new session, read before MSG_START_SESSION sets it. Unless it equals
        // video|audio (0x3), only video is requested.
        int mode = session.getMode();
        Message m = handler.obtainMessage(MSG_START_SESSION, mediaProjection);
        m.arg1 = startOrientation;
        // Example: permission granted and session mode 0x3 give arg2 0x3. Without permission, or
        // with any other mode, arg2 is 0x1.
        m.arg2 = hasAudioPermission(ctx) ? (CODEC_VIDEO | CODEC_AUDIO) : CODEC_VIDEO;
        if (mode != (CODEC_VIDEO | CODEC_AUDIO)) {
            m.arg2 = CODEC_VIDEO;
        }

        handler.sendMessage(m);

        // true means the start was posted; a failure arrives later as ACTION_MUXER_ERROR.
        return true;
    }

    public boolean setMuted(boolean muted) {
        if (!isSessionActive()) {
            return false;
        }

        Message m = handler.obtainMessage(MSG_SET_PAUSED);
        m.arg1 = muted ? 1 : 0;

        handler.sendMessage(m);
        // The start message already copied the orientation into arg1 as an int, so resetting it
        // here does not change the running session.
        startOrientation = Configuration.ORIENTATION_UNDEFINED;

        return true;
    }

    /**
     * Synchronized on the instance. quitSafely lets messages that are already due be handled
     * before the looper ends.
     */
    synchronized void releaseHandler() {
        if (handler != null) {
            if (handler.getLooper() != null) {
                handler.getLooper().quitSafely();
            }
            HandlerRegistry.removeHandler(handlerThreadName);

            // After this, start sees a null handler and returns false.
            handler = null;
        }
    }

    public void setLimit(long limit) {
        // Ignored until a session exists. The limit is applied directly on the caller's thread,
        // not through the handler.
        if (session != null) {
            session.setLimit(limit);
        }
    }
}
