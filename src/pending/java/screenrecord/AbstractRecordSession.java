/*
 * Base of a screen recording session. It builds a video encoder and an optional audio encoder that
 * share one callback. It mirrors the media projection into a virtual display that draws onto the
 * video encoder's input surface, then runs each encoder's start on its own new thread.
 * startCapture requires a mode that includes video. Subclasses provide prepareMuxer, called first,
 * and releaseResources, called after a failed start. stop ends the projection only when asked and
 * always releases the virtual display. Both entry points are synchronized on the session.
 */
package screenrecord;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;

import codec2.EncoderCallback;
import codec2.MediaEncoder;
import net.quaritor.media.AudioEncoder;
import net.quaritor.media.MediaCaptureParams;
import net.quaritor.media.MediaCodecHelper;
import net.quaritor.media.VideoEncoder;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class AbstractRecordSession {
    private static final String DISPLAY_NAME = "screenRecord-RV$Soti";

    /**
     * Bit flags combined in mode: 0x1 is video and 0x2 is audio, so MODE_AUDIO_VIDEO is 0x3. These
     * are the same values as ScreenRecorder.CODEC_VIDEO and CODEC_AUDIO, which it passes to
     * setMode.
     */
    private static final int MODE_VIDEO = 0x1;
    private static final int MODE_AUDIO = 0x2;
    private static final int MODE_AUDIO_VIDEO = (MODE_AUDIO | MODE_VIDEO);

    /**
     * Package-visible so subclasses can reach them. Both encoders are constructed with whatever
     * codecCallback holds when startCapture runs.
     */
    MediaEncoder audioCodec;
    MediaEncoder videoCodec;
    EncoderCallback codecCallback;

    private long startTimeUs;
    private int mode = MODE_AUDIO_VIDEO;
    private Handler handler;
    private MediaCaptureParams captureParams;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;

    AbstractRecordSession(final Handler handler) {
        this.handler = handler;
    }

    private void startVirtualDisplay(final MediaProjection mediaProjection,
                                     final DisplayMetrics metrics,
                                     final int orientation) {
        final Point dim = MediaCodecHelper.getDisplaySize(orientation, captureParams.getVideoParams().getWidth(),
                captureParams.getVideoParams().getHeight());

        Log.d("SR", ">>> Creating screen recording virtual display with dim=" + dim);

        // Uses flags 0 and no VirtualDisplay callback. Frames go to the video encoder's input
        // surface, so startVideoCodec must run before this, and display events are delivered on
        // handler.
        virtualDisplay = mediaProjection.createVirtualDisplay(DISPLAY_NAME, dim.x, dim.y, metrics.densityDpi,
                0, videoCodec.getInputSurface(), null, handler);
    }

    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            // Nulled so a repeated stop skips the release.
            virtualDisplay = null;
            Log.d("SR", ">>> Virtual display released!");
        }
    }

    /**
     * Used only on the failure path of startCapture, and only for encoders already assigned.
     */
    private void forceCleanupCodecs() {
        if (audioCodec != null) {
            Log.i("SR", "[doCodecsForceCleanup] Force cleaning audio codec handler ..");
            audioCodec.release();
            audioCodec.stop();
        }

        if (videoCodec != null) {
            Log.i("SR", "[doCodecsForceCleanup] Force cleaning video codec handler ..");
            videoCodec.release();
            videoCodec.stop();
        }
    }

    private void startAudioCodec() throws IOException {
        audioCodec = new AudioEncoder(captureParams.getAudioParams(), codecCallback);
        // Only sets the encoder up with the shared start time; its start method is called later on
        // a separate thread by runAudioCodec.
        audioCodec.startEncoder(startTimeUs);
    }

    private void startVideoCodec(final int orientation) throws IOException {
        videoCodec = new VideoEncoder(captureParams.getVideoParams(), orientation, codecCallback);
        videoCodec.startEncoder(startTimeUs);
    }

    private void runAudioCodec() {
        // Runs start on a new unnamed thread so startCapture returns without waiting; no reference
        // to the thread is kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                audioCodec.start();
            }
        }).start();
    }

    private void runVideoCodec() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                videoCodec.start();
            }
        }).start();
    }

    /**
     * Microsecond value set by the last startCapture, or zero before any call.
     */
    long getStartTime() {
        return startTimeUs;
    }

    int getMode() {
        return mode;
    }

    void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Called first in startCapture with the capture orientation; an IOException aborts the start.
     */
    protected abstract void prepareMuxer(final int orientation) throws IOException;

    /**
     * Called after forceCleanupCodecs when startCapture fails.
     */
    protected abstract void releaseResources();

    synchronized boolean startCapture(final MediaProjection mediaProjection,
                               final DisplayMetrics metrics,
                               final MediaCaptureParams captureParams,
                               final int orientation
                               ) {
        // Taken before any encoder is built, so both get the same value: microseconds derived from
        // System.nanoTime.
        startTimeUs = (System.nanoTime() / 1000L);
        this.captureParams = captureParams;
        this.mediaProjection = mediaProjection;

        final int applicableModes = getMode();
        // Example: mode 0x2 (audio only) fails this check, while 0x1 and 0x3 pass. The
        // AssertionError is raised before the try block, so it reaches the caller instead of
        // returning false.
        if ((applicableModes & MODE_VIDEO) == 0) {
            // cannot start if video is not supported
            throw new AssertionError("Video must be mandatorily supported!");
        }

        try {
            // Order is muxer, encoders, virtual display, then the encoder threads. The display
            // needs the video encoder's input surface, so it comes after startVideoCodec.
            prepareMuxer(orientation);
            final boolean audioEnabled = (applicableModes & MODE_AUDIO) != 0;
            if (audioEnabled) {
                startAudioCodec();
            }
            startVideoCodec(orientation);
            startVirtualDisplay(mediaProjection, metrics, orientation);
            if (audioEnabled) {
                runAudioCodec();
            }
            runVideoCodec();

            return true;
        } catch (Exception e) {
            Log.e("SR", "Err: " + e);
            forceCleanupCodecs();
            releaseResources();
            return false;
        }
    }

    synchronized void stop(final boolean stopProjection) {
        // With stopProjection false, the projection keeps running and stays referenced; only the
        // virtual display is released.
        if ((mediaProjection != null) && stopProjection) {
            mediaProjection.stop();
            mediaProjection = null;
            Log.d("SR", ">>> Stopped media projection!");
        }

        releaseVirtualDisplay();
    }
}
