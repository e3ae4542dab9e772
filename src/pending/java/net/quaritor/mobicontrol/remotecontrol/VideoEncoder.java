/*
 * Wraps an Android MediaCodec H.264 (AVC) encoder: frames drawn onto a returned Surface come out
 * as encoded byte chunks passed to the caller's EncoderCallback. start() fills in defaults for bit
 * rate, level, frame rate, key-frame interval and quality, then picks an encoder. The Surface it
 * returns is either the codec's own input surface or, with a capped frame rate and inputData set,
 * an ImageReader surface. Codec callbacks, the image listener and the throttling timers all run on
 * the handler from HandlerProvider, and the public methods and both buffer handlers are
 * synchronized on the instance, sharing the running, suspended, inputReady and frameReady flags.
 * cleanup() releases everything and runs at the start of start() and on fatal codec errors.
 */
package net.quaritor.mobicontrol.remotecontrol;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import threading.HandlerProvider;

import java.nio.ByteBuffer;

public class VideoEncoder {
    private static final String LOG_TAG = "soti-rc-service";
    private static final int DEFAULT_KEY_FRAME_INTERVAL = 60; // 60 seconds
    private static final int DEFAULT_QUALITY = 70;
    private static final String SOFT_ENCODER_PREFIX = "OMX.google.";
    private static final float DEFAULT_FRAME_RATE = 20;
    /**
     * Set true only after the codec is configured and its input surface chosen; cleared first in
     * cleanup so late callbacks and timers return early.
     */
    private boolean running = false;
    private MediaCodec codec;
    private ImageReader imageReader;
    private Surface inputSurface;
    /**
     * Minimum milliseconds between frames, or 0 for no cap (frame rate 0 or above 50); for
     * example, a frame rate of 20 gives 50.
     */
    private int frameIntervalMs;
    /**
     * True while the codec is told to drop input frames after an output buffer, until the delayed
     * resume runs; used only in codec-surface mode.
     */
    private boolean suspended;
    /**
     * In ImageReader mode, feedImage proceeds only when this and frameReady are both true.
     * onInputBufferAvailable sets it, the image listener sets frameReady, and feedImage clears
     * both.
     */
    private boolean inputReady;
    private boolean frameReady;
    private long lastFrameTimeMs;
    /**
     * Zero means no statistics are pending, so cleanup logs totals once per started session.
     */
    private long startTimeMs;
    private long totalBytes;
    private int outputFrameCount;

    /**
     * The data array may be the codec's own output buffer, which is released right after
     * onEncodedData returns, so copy any bytes that must be kept. onEndOfStream runs after every
     * output buffer and with true on a fatal codec error.
     */
    public interface EncoderCallback {
        void onEncodedData(final byte[] data, final int offset, final int size, boolean isKeyFrame);
        void onEndOfStream(boolean endOfStream);
    }

    /**
     * Throttled step for ImageReader mode. It returns unless the encoder is running, an input
     * buffer was signalled, a new image arrived and frameIntervalMs has passed. For example, with
     * a 50 ms interval and the last frame at 1000, a call at 1030 returns and a call at 1050
     * proceeds.
     */
    private synchronized void feedImage() {
        if (!isRunning() || imageReader == null || !inputReady || !frameReady) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastFrameTimeMs < frameIntervalMs) {
            return;
        }
        // The timestamp and both flags are reset before the work, so the next attempt waits for
        // fresh signals even if this one throws.
        lastFrameTimeMs = now;
        inputReady = false;
        frameReady = false;
        Image image = null;
        try {
            // acquireLatestImage skips older queued images. The reader holds at most 2, so the
            // close in finally is what lets it deliver further images.
            image = imageReader.acquireLatestImage();
            if (image != null) {
                final Image.Plane[] planes = image.getPlanes();
                if (planes != null && planes.length > 0) {
                    ByteBuffer buffer = planes[0].getBuffer();
                    int bufferStart = buffer.position();
                    int bufferRemaining = buffer.remaining();
                    ByteBuffer inputBuffer = codec.getInputBuffer(0);
                    if (inputBuffer != null) {
                        int sz = inputBuffer.capacity();
                    }
                    Image codecInputImage = codec.getInputImage(0);
                    if (codecInputImage == null) {
                        Log.e(LOG_TAG, "VideoEncoder: Buffer error: Input image null");
                    }
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "VideoEncoder: feedImage exception: " + e);
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    /**
     * Logs every color format the encoder supports. It must run after start has set or cleared
     * imageReader: ImageReader mode asks for flexible YUV420, otherwise the input comes from
     * createInputSurface and needs the Surface format.
     */
    private int selectColorFormat() {
        MediaCodecInfo.CodecCapabilities capabilities = codec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        for (int i = 0; i < capabilities.colorFormats.length; ++i) {
            Log.d(LOG_TAG, "VideoEncoder: Supported color " + capabilities.colorFormats[i]);
        }
        if (imageReader != null) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
        } else {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
        }
    }

    private Handler handler() {
        return HandlerProvider.getHandler("handler$soti");
    }

    /**
     * Encoder quality ranges exist only from API 28 (P), hence the lint suppression and the
     * version check in start.
     */
    @SuppressLint("NewApi")
    private Range<Integer> getQualityRange2() {
        MediaCodecInfo.CodecCapabilities capabilities = codec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        return capabilities.getEncoderCapabilities().getQualityRange();
    }

    /**
     * Hands one finished output buffer to the callback, releases it back to the codec, reports end
     * of stream, and in codec-surface mode starts the frame-rate throttle.
     */
    private synchronized void onEncodedBuffer(MediaCodec c, int bufferId, MediaCodec.BufferInfo info, VideoEncoder.EncoderCallback callback) {
        if (!isRunning()) {
            return;
        }
        ByteBuffer outputBuffer;
        try {
            outputBuffer = c.getOutputBuffer(bufferId);
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "VideoEncoder: getOutputBuffer failed", e);
            return;
        }
        // Evaluated before outputFrameCount is incremented, so only the very first buffer of a
        // session is forced to count as a key frame.
        boolean codecConfig = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 || outputFrameCount == 0; // First frame is always reported as sync
        Object[] args = {bufferId, info.size, codecConfig};
        // Totals include zero-size buffers, which are counted here but never passed to the
        // callback.
        totalBytes += info.size;
        outputFrameCount++;
        Log.d(LOG_TAG, String.format("VideoEncoder: Output buffer %d: %d bytes, sync %b", args));
        if (info.size != 0 && outputBuffer != null) {
            // A heap buffer is passed without copying, starting at its array offset; a direct
            // buffer is copied into a new array of info.size bytes read from its current position.
            if (outputBuffer.hasArray()) {
                callback.onEncodedData(outputBuffer.array(), outputBuffer.arrayOffset(), info.size, codecConfig);
            } else {
                byte[] buffer = new byte[info.size];
                outputBuffer.get(buffer);
                callback.onEncodedData(buffer, 0, buffer.length, codecConfig);
            }
        }
        // Release must come after the callback, because the heap-buffer path hands out the codec's
        // own array.
        try {
            c.releaseOutputBuffer(bufferId, false);
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, "VideoEncoder: releaseOutputBuffer failed", e);
        }
        boolean endOfStream = (info.flags  & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        if (endOfStream) {
            Log.i(LOG_TAG, "VideoEncoder: End of stream");
        }
        callback.onEndOfStream(endOfStream);
        // Throttle for codec-surface mode: after a complete output buffer (not a partial frame),
        // the codec drops input frames for frameIntervalMs and is then resumed. With a 50 ms
        // interval this allows about 20 frames per second. The suspended flag stops a second timer
        // being posted while one is pending.
        if (isRunning() && frameIntervalMs > 0 && imageReader == null && !suspended && (info.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) == 0) {
            suspended = true;
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_DROP_INPUT_FRAMES, 1);
            codec.setParameters(params);
            Log.d(LOG_TAG, "VideoEncoder: suspended");
            handler().postDelayed(() -> {
                if (isRunning()) {
                    suspended = false;
                    Bundle params2 = new Bundle();
                    params2.putInt(MediaCodec.PARAMETER_KEY_DROP_INPUT_FRAMES, 0);
                    try {
                        codec.setParameters(params2);
                    } catch (Exception e) {
                    }
                    Log.d(LOG_TAG, "VideoEncoder: resumed");
                }
            }, frameIntervalMs);
        }
    }

    /**
     * Safe to call repeatedly, since each resource is null-checked and then cleared. release runs
     * in finally, so the codec is released even if stop throws. An ImageReader owns its surface,
     * so inputSurface is released directly only in codec-surface mode.
     */
    public synchronized void cleanup() {
        running = false;
        Log.i(LOG_TAG, "VideoEncoder: cleanup()");
        try {
            if (codec != null) {
                try {
                    codec.stop();
                } finally {
                    codec.release();
                    codec = null;
                }
            }
        } catch (Exception exception) {
            Log.e(LOG_TAG, "VideoEncoder: Error cleanup: " + exception);
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        } else if (inputSurface != null) {
            inputSurface.release();
        }
        inputSurface = null;
        if (startTimeMs != 0) {
            Log.i(LOG_TAG, String.format("VideoEncoder: Total %d bytes in %d frames in %d ms", totalBytes, outputFrameCount, (System.currentTimeMillis() - startTimeMs)));
            startTimeMs = 0;
        }
    }

    /**
     * Needs a codec from a successful start; copies the codec's input width and height into the
     * caller's Point.
     */
    public synchronized void getInputSize(Point sz) {
        MediaFormat fmt = codec.getInputFormat();
        int w = fmt.getInteger(MediaFormat.KEY_WIDTH);
        int h = fmt.getInteger(MediaFormat.KEY_HEIGHT);
        sz.set(w, h);
    }

    public synchronized Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Returns the Surface to draw frames into, or null if the codec could not be set up. Zero for
     * bitRate, profile, level, frameRate, keyFrameInterval or quality selects a default.
     */
    public synchronized Surface start(int width, int height, int bitRate, float frameRate, int profile, int level, int keyFrameInterval, int quality, boolean inputData, VideoEncoder.EncoderCallback callback) {
        Log.i(LOG_TAG, "VideoEncoder: Initializing");
        cleanup();
        // Both sides must exceed each threshold. For 1080 x 1920, both are above 800 but 1080 is
        // not above 1200, giving 10,000,000; for 720 x 1280, the result is 4,000,000.
        if (bitRate == 0) {
            if (width > 300 && height > 300) {
                if (width > 500 && height > 500) {
                    if (width > 800 && height > 800) {
                        if (width > 1200 && height > 1200) {
                            bitRate = 20000000;
                        } else {
                            bitRate = 10000000;
                        }
                    } else {
                        bitRate = 4000000;
                    }
                } else {
                    bitRate = 2000000;
                }
            } else {
                bitRate = 600000;
            }
        }
        // When profile ends up equal to this constant, profile and level are left out of the
        // format further down, so the encoder picks them.
        if (profile == 0) {
            profile = MediaCodecInfo.CodecProfileLevel.AACObjectMain; // 1
        }
        if (level == 0) {
            // If either side is under 1000, level 3.2 is used: 1280 x 720 gets 3.2 and 1920 x 1080
            // gets 4.
            if (width < 1000 || height < 1000) {
                level = MediaCodecInfo.CodecProfileLevel.AVCLevel32; // 1024
            } else {
                level = MediaCodecInfo.CodecProfileLevel.AVCLevel4; // 2048
            }
        }
        frameIntervalMs = 0;
        imageReader = null;
        suspended = false;
        // A zero rate falls back to 20 fps with no cap; rates above 50 go to the codec unchanged
        // with no cap. Otherwise the interval is 1000 / rate, truncated, so 15 fps gives 66 ms.
        if (frameRate == 0) {
            frameRate = DEFAULT_FRAME_RATE;
        } else if (frameRate <= 50) {
            // limit framerate
            frameIntervalMs = (int)(1000 / frameRate);
            // Buffer mode exists only with a capped rate. The image listener and a self-reposting
            // timer both call feedImage, and the timer stops rescheduling once running is false.
            if (inputData) {
                Log.i(LOG_TAG, "VideoEncoder: Buffer mode, use ImageReader");
                frameReady = false;
                inputReady = false;
                final Handler handler = handler();
                imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                imageReader.setOnImageAvailableListener((ImageReader image) -> {
                    frameReady = true;
                    feedImage();
                }, handler);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        feedImage();
                        if (isRunning()) {
                            handler.postDelayed(this, frameIntervalMs);
                        }
                    }
                }, frameIntervalMs);
            }
        }
        // KEY_I_FRAME_INTERVAL is measured in seconds.
        if (keyFrameInterval == 0) {
            keyFrameInterval = DEFAULT_KEY_FRAME_INTERVAL;
        }
        if (quality == 0) {
            quality = DEFAULT_QUALITY;
        }
        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        Object[] args = new Object[]{width, height, (int) frameRate, bitRate, profile, level};
        Log.i(LOG_TAG, String.format("VideoEncoder: Format %d x %d at %d fps, bitrate %d, profile %x/%x", args));
        try {
            // Looks up an encoder for the bare size and type before color format, bit rate and
            // quality are added, falling back to the platform's default AVC encoder if none is
            // found.
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            String name = mediaCodecList.findEncoderForFormat(format);
            if (name != null) {
                if (name.startsWith(SOFT_ENCODER_PREFIX)) {
                    Log.w(LOG_TAG, "VideoEncoder: Soft encoder: + " + name);
                }
                codec = MediaCodec.createByCodecName(name);
            } else {
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            }
            Log.i(LOG_TAG, "VideoEncoder: encoder name: " + codec.getName());
            if (codec.getName().startsWith(SOFT_ENCODER_PREFIX)) {
                Log.w(LOG_TAG, "VideoEncoder: Soft encoder");
            }
            // Set only after the codec exists, because selectColorFormat reads that codec's
            // capabilities.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, selectColorFormat());
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
            if (profile != MediaCodecInfo.CodecProfileLevel.AACObjectMain) {
                format.setInteger(MediaFormat.KEY_PROFILE, profile);
                format.setInteger(MediaFormat.KEY_LEVEL, level);
            }
            // Before API 28 the range stays (0, 0), so clamping turns any quality into 0 and
            // KEY_QUALITY is not set. With a range of (0, 100), the default 70 is kept.
            Range<Integer> qualityRange = new Range<Integer>(0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                qualityRange = getQualityRange2();
            }
            Log.i(LOG_TAG, String.format("VideoEncoder: Quality = %d, quality range = (%d, %d)", quality, qualityRange.getLower(), qualityRange.getUpper()));
            if (quality < qualityRange.getLower()) {
                quality = qualityRange.getLower();
            } else if (quality > qualityRange.getUpper()) {
                quality = qualityRange.getUpper();
            }
            if (quality != 0) {
                format.setInteger(MediaFormat.KEY_QUALITY, quality);
            }
            MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(MediaCodec c, int inputBufferId) {
                    // Input buffers matter only in ImageReader mode; with a codec input surface,
                    // frames reach the encoder without this path.
                    if (imageReader != null) {
                        Log.d(LOG_TAG, "VideoEncoder: onInputBufferAvailable, inputBufferId = " + inputBufferId);
                        inputReady = true;
                        feedImage();
                    }
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec c, int bufferId, MediaCodec.BufferInfo info) {
                    onEncodedBuffer(c, bufferId, info, callback);
                }

                @Override
                public void onError(MediaCodec c, MediaCodec.CodecException e) {
                    Log.e(LOG_TAG, "VideoEncoder error: " + e);
                    // Transient errors are only logged; any other error stops the encoder and
                    // tells the caller the stream has ended.
                    if (!e.isTransient()) {
                        cleanup();
                        callback.onEndOfStream(true);
                    }
                }

                @Override
                public void onOutputFormatChanged(MediaCodec c, MediaFormat newFormat) {
                    final int w = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                    final int h = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    final int color = newFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT) ? newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT) : 0;
                    final int quality = newFormat.containsKey(MediaFormat.KEY_QUALITY) ? newFormat.getInteger(MediaFormat.KEY_QUALITY) : 0;
                    Log.i(LOG_TAG, String.format("VideoEncoder: Format changed to: %d x %d, color %d, quality %d", w, h, color, quality));
                }
            };
            // The asynchronous callback has to be installed before configure, and
            // createInputSurface only works after configure and before start.
            codec.setCallback(codecCallback, handler());
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            if (imageReader != null) {
                inputSurface = imageReader.getSurface();
            } else {
                inputSurface = codec.createInputSurface();
            }
            // Counters are reset before codec.start so the first output buffer sees
            // outputFrameCount of 0.
            running = true;
            outputFrameCount = 0;
            totalBytes = 0;
            startTimeMs = System.currentTimeMillis();
            codec.start();
            return inputSurface;
        } catch (Exception exception) {
            Log.e(LOG_TAG, "VideoEncoder: Error creating codec: " + exception);
            cleanup();
            return null;
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
