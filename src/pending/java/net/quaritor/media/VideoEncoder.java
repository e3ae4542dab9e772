/*
 * Encodes video with a MediaCodec fed from an input Surface, on API 21 or later. startEncoder
 * builds an output format from the capture parameters scaled by scaleMode, creates the encoder,
 * adjusts bitrate and checks capabilities, then configures it and creates the input surface.
 * encodeLoop runs at urgent display priority until running clears or the end-of-stream sample is
 * written, and releases the codec, surface and output buffer on exit. signalEndOfStream, from a
 * new thread, queues end of stream, waits through a predicate on the codec and an 8,000 limit,
 * then clears running.
 */
package net.quaritor.media;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build.VERSION_CODES;
import android.util.Log;
import android.view.Surface;

import codec2.EncoderCallback;

import java.io.IOException;

@TargetApi(VERSION_CODES.LOLLIPOP)
public class VideoEncoder extends MediaEncoderBase {
    /**
     * Passed to calculateDimensions to derive the output size from the capture size.
     */
    private final int scaleMode;
    private Surface inputSurface;
    private final MediaCaptureParams.VideoParam videoParams;
    /**
     * Built by createOutputFormat, then adjusted by configureOutputFormat before codec.configure
     * uses it.
     */
    private MediaFormat outputFormat;

    public VideoEncoder(MediaCaptureParams.VideoParam videoParams, int scaleMode, EncoderCallback callback) {
        super(callback);
        this.videoParams = videoParams;
        this.scaleMode = scaleMode;
    }

    @Override
    boolean supportsSurfaceInput() {
        return true;
    }

    @Override
    boolean consumeBuffer(MediaCodec.BufferInfo outBuffInfo) {
        // endOfStream becomes true at the first key-frame buffer and is never cleared here.
        if (!endOfStream && (outBuffInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
            endOfStream = true;
        }

        // Short-circuit: before a key frame is seen, no output buffer is dequeued and false is
        // returned.
        return (endOfStream && (dequeueOutputBuffer() >= 0));
    }

    @Override
    void configureOutputFormat() throws IOException {
        String mimeType = outputFormat.getString(MediaFormat.KEY_MIME);
        int width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int frameRate = outputFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        int originalBitrate = outputFormat.getInteger(MediaFormat.KEY_BIT_RATE);
        // Example: supplied 2,000,000 and recalculated 1,800,000 differ by 200,000, over 102,400,
        // so the recalculated value replaces it; supplied 1,850,000 differs by 50,000 and is kept.
        int recalculatedBitrate = MediaCodecHelper.calculateBitrate(frameRate, width, height);

        // Revised calculated bitrate should be within 100K compared to initial bitrate
        if (Math.abs(recalculatedBitrate - originalBitrate) > (100 * 1024)) {
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, recalculatedBitrate);
            Log.w("SR", "+++ Supplied bitrate " + originalBitrate +" was not optimum, using " +
                    recalculatedBitrate + " instead! +++");
        }

        // Reads codec, so this must run after the encoder is created.
        MediaCodecInfo codecInfo = codec.getCodecInfo();
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();

        // do a supplementary checks to ensure video encoder is working in expected mode
        if (!videoCapabilities.isSizeSupported(width, height)) {
            throw new IOException("Frame size not supported!");
        } else if (!videoCapabilities.areSizeAndRateSupported(width, height, frameRate)) {
            throw new IOException("Selected frame rate not supported");
        } else if ((capabilities.getEncoderCapabilities().isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR))) {
            outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        } else {
            Log.w("SR", ">>> Device video encoder does not support CBR. \nNOTE: Use small frame sizes to lower bitrate.");
        }
    }

    @Override
    void createOutputFormat() {
        int originWidth = videoParams.getWidth();
        int originHeight = videoParams.getHeight();

        // ensure that media dimension is legal to avoid caller doing sanity check
        if (originWidth <=0 || originHeight <=0) {
            // AssertionError is an Error and this runs before startEncoder's try, so it reaches
            // the caller unwrapped.
            throw new AssertionError("Illegal media format dimension observed!");
        }

        final Point dim = MediaCodecHelper.calculateDimensions(scaleMode, originWidth, originHeight);
        Log.d("SR", ">>> Creating output media format with dim=" + dim);
        outputFormat = MediaCodecHelper.createMediaFormat(videoParams.getMimeType(),
                videoParams.getColorFormat(), dim.x, dim.y,
                videoParams.getBitRate(), videoParams.getFrameRate());
    }

    @Override
    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    public void encodeLoop() {
        // Ensure encoder thread is run with urgent priority for best encoding response
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

        running.set(true);
        try {
            while (running.get() && (codec != null)) {
                // A non-negative result leads to queueEndOfStream, whose true result ends the loop
                // after the final sample.
                if (dequeueInputBuffer(10_000) >= 0) {
                    if (queueEndOfStream()) {
                        Log.i("SR", "[Video] Written the last EOS sample!");
                        break;
                    }
                }
            }
        } finally {
            // Runs however the loop ends, so the codec, surface and output buffer are released
            // even on an exception.
            stopEncoder();

            // compareAndSet leaves running alone if signalEndOfStream already cleared it.
            running.compareAndSet(true, false);
            Log.v("SR", "[Video] Main codec thread terminated!");
        }
    }

    @Override
    public void stopEncoder() {
        releaseCodec();
        releaseInputSurface();
        releaseOutputBuffer(-1);
    }

    @Override
    public synchronized void startEncoder(long startTime) throws IOException {
        // Order matters: format, start time, encoder, capability adjustments, configure, then the
        // input surface, which MediaCodec requires after configure and before start.
        createOutputFormat();
        setStartTime(startTime);
        try {
            codec = MediaCodecHelper.createEncoder(1, outputFormat);
            configureOutputFormat();

            Log.d("SR", "[Video] Codec input settings honor encoder capabilities, proceeding ..");
            codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            codec.start();
        } catch (Exception e) {
            Log.wtf("SR", "Unexpected error in starting video codec, err=" + e.getMessage());
            // Any failure, including the capability checks, releases the codec and its input
            // surface before rethrowing as IOException.
            releaseCodec();
            releaseInputSurface();
            // The new IOException carries e's message and e's own cause, not e itself.
            throw new IOException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public void signalEndOfStream() {
        // A separate thread keeps the caller from blocking through the wait below.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (running.get()) {
                    // Reads the field once so the null check and the call use the same codec.
                    MediaCodec currentCodec = codec;
                    if (currentCodec != null) {
                        currentCodec.signalEndOfInputStream();
                        Log.w("SR", ">>> Queued EOS to video codec i/p buffer!");
                    }

                    // proceed to wait-for-EOS termination stage where main thread exits
                    MediaCodecHelper.waitUntil(new MediaCodecHelper.BufferPredicate<Long>() {
                        @Override
                        public boolean test(Long elapsed) {
                            // Holds while the codec is still set and the elapsed value is under
                            // 8,000.
                            return (codec != null) && (elapsed < 8_000);
                        }
                    });
                    // Clearing running makes encodeLoop exit at its next loop check if it has not
                    // already.
                    running.set(false);
                }
            }
        });
        thread.start();
    }

    private void releaseInputSurface() {
        // Local copy, released and then the field nulled, so a second call does nothing.
        Surface surface = inputSurface;
        if (surface != null) {
            surface.release();
            inputSurface = null;
        }
    }
}
