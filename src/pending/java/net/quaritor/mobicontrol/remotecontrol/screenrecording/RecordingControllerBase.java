package net.quaritor.mobicontrol.remotecontrol.screenrecording;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.media.MediaCaptureParams;
import net.quaritor.media.MediaCodecHelper;
import net.quaritor.mobicontrol.remotecontrol.MediaProjectionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives ScreenRecordingService through intents and tracks state as bit flags: 1 limit reached, 2
 * running, 4 stopping, 8 T&C displayed.
 */
abstract class RecordingControllerBase implements RecordingController {

    private static final String EXTRA_PENDING_INTENT_CLS_NAME = "pending_intent_cls_name";
    private static final String EXTRA_OUTPUT_PATH = "output_path";
    private static final String EXTRA_VIDEO_PARAM = "video_param";
    private static final String EXTRA_AUDIO_PARAM = "audio_param";
    private static final String EXTRA_SIZE_LIMIT_PARAM = "size_limit_param";
    private static final String EXTRA_TIME_LIMIT_PARAM = "time_limit_param";
    private static final String EXTRA_MEDIA_PROJECTION_INTENT = "media_projection_intent";
    private static final String EXTRA_BYPASS_RECORDING_TC = "bypass_recording_tc";

    private static final long SIZE_LIMIT = 8000L;
    private static final String DEFAULT_OUTPUT_NAME = "soti-rc-log.mp4";

    private static final Logger LOGGER = LoggerFactory.getLogger(RecordingControllerBase.class);

    private final AtomicInteger stateFlags;
    private final Context context;

    MediaCaptureParams captureParams;
    private boolean bypassRecordingTc;

    RecordingControllerBase(Context context) {
        this.context = context;
        this.stateFlags = new AtomicInteger(0);
    }

    /**
     * True only while bit 1 is set and the value passed in is below 8000.
     */
    private boolean withinSizeLimit(Long size) {
        return isLimitReached() && size < SIZE_LIMIT;
    }

    @Override
    public boolean stop() {
        try {
            // Bit 1 is set before STOP so the output-file wait keeps polling. The finally block
            // clears it on every path.
            if (isRunning()) {
                addState(1);
                sendAction("net.quaritor.record.STOP");
                return checkOutputFile();
            } else {
                // When not running, the service is stopped directly and the result is true.
                RecordingHelper.stopRecordingService(context);
            }
        } finally {
            clearState(1);
        }

        return true;
    }

    @Override
    public boolean start() {
        // An already-running recording returns true without sending START again.
        if (isRunning()) {
            return true;
        }

        // 12 clears the stopping and T&C bits left over from an earlier run.
        clearState(12);

        if (captureParams == null) {
            LOGGER.warn("Using default capture params ..");
            captureParams = RecordingHelper.buildDefaultCaptureParams(resolveOutputPath(DEFAULT_OUTPUT_NAME));
        }

        return sendAction("net.quaritor.record.START");
    }

    @Override
    public boolean resume() {
        if (!isRunning()) {
            return false;
        }

        return sendAction("net.quaritor.record.RESUME");
    }

    @Override
    public boolean pause() {
        if (!isRunning()) {
            return false;
        }

        return sendAction("net.quaritor.record.PAUSE");
    }


    int addState(int state) {
        final int cur = stateFlags.get();
        // Example: with cur = 2 and state = 12, the new flags are 14.
        final int newFlags = state | cur;
        if (newFlags != cur) {
            stateFlags.set(newFlags);
        }
        return stateFlags.get();
    }

    /**
     * Requires captureParams to be non-null; start() fills in defaults before sending START.
     */
    void putRecordingExtras(Intent rcIntent) {
        rcIntent.putExtra(EXTRA_PENDING_INTENT_CLS_NAME, "MainActivity");
        rcIntent.putExtra(EXTRA_OUTPUT_PATH, captureParams.getOutputPath());
        rcIntent.putExtra(EXTRA_VIDEO_PARAM, captureParams.getVideoParams());
        rcIntent.putExtra(EXTRA_AUDIO_PARAM, captureParams.getAudioParams());
        rcIntent.putExtra(EXTRA_SIZE_LIMIT_PARAM, captureParams.getSizeLimit());
        rcIntent.putExtra(EXTRA_TIME_LIMIT_PARAM, captureParams.getTimeLimit());

        final Intent projectionIntent = MediaProjectionUtils.getProjectionIntent();
        if (projectionIntent != null) {
            rcIntent.putExtra(EXTRA_MEDIA_PROJECTION_INTENT, projectionIntent);
        }
        rcIntent.putExtra(EXTRA_BYPASS_RECORDING_TC, bypassRecordingTc);
    }

    /**
     * Returns false only when startService throws. Recording extras are attached only to START.
     */
    boolean sendAction(String action) {
        try {
            Intent rcIntent = new Intent();
            rcIntent.setClass(context, ScreenRecordingService.class);
            rcIntent.setAction(action);

            if ("net.quaritor.record.START".equals(action)) {
                putRecordingExtras(rcIntent);
            }
            context.startService(rcIntent);
            return true;
        } catch (Exception err) {
            LOGGER.warn("Error starting intent, err={}", err.getMessage());
        }
        return false;
    }

    protected abstract String resolveOutputPath(final String name);

    protected Context getContext() {
        return context;
    }

    boolean isStopping() {
        return (stateFlags.get() & 4) > 0;
    }

    boolean isRunning() {
        return (stateFlags.get() & 2) > 0;
    }

    boolean isLimitReached() {
        return (stateFlags.get() & 1) > 0;
    }

    int clearState(int state) {
        final int current = stateFlags.get();
        // Apply bitwise NOT to get mask to unset bits in given flag
        final int newFlags = (~state) & current;
        if (newFlags != current) {
            stateFlags.set(newFlags);
        }
        return stateFlags.get();
    }

    public void setBypassRecordingTc(boolean shouldBypass) {
        this.bypassRecordingTc = shouldBypass;
    }

    /**
     * Replaces every bit at once, unlike addState and clearState.
     */
    void setState(final int state) {
        stateFlags.set(state);
    }

    boolean isTcDisplayed() {
        return (stateFlags.get() & 8) > 0;
    }

    boolean checkOutputFile() {
        // With no capture params the result is false. Otherwise success means a file exists, is
        // readable and is not empty.
        if (captureParams != null) {
            final String outPath = captureParams.getOutputPath();
            //noinspection ConstantConditions
            MediaCodecHelper.waitWhile(this::withinSizeLimit);
            final File outputFile = new File(outPath);
            return outputFile.exists() && outputFile.canRead() && outputFile.length() > 0;
        }
        return false;
    }
}
