package net.quaritor.mobicontrol.remotecontrol.screenrecording;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State bits on the handler: 1 means limit reached, 2 running, 4 stopping and 8 T&C displayed.
 */
class RecordingBroadcastReceiver extends BroadcastReceiverWrapper {

    private static final String EXTRA_MEDIA_PROJECTION_RESULT = "media_projection_result";
    private static final String EXTRA_MUXER_OVERFLOW_REASON = "reason";
    private static final String EXTRA_VIDEO_TRACK = "video_track";
    private static final String EXTRA_AUDIO_TRACK = "audio_track";
    /**
     * This value is reported as the reason code when the muxer fails.
     */
    private static final int MUXER_INIT_ERROR = -1;

    private static final Logger LOGGER = LoggerFactory.getLogger(RecordingBroadcastReceiver.class);

    private final RecordingCommandHandler recordingCmdHandler;

    RecordingBroadcastReceiver(RecordingCommandHandler recordingCmdHandler) {
        this.recordingCmdHandler = recordingCmdHandler;
    }

    private void doHandleMuxerError() {
        LOGGER.error("Recording error occurred");
        // The stopping bit (4) is set and the running bit (2) cleared before the shutdown is
        // reported.
        recordingCmdHandler.addState(4);
        recordingCmdHandler.clearState(2);
        forceShutdownRecording(MUXER_INIT_ERROR);
    }

    private void doHandleMuxerLimitReached(Intent intent) {
        final int reasonCode = intent.getIntExtra(EXTRA_MUXER_OVERFLOW_REASON, 0);
        // A reason of 0, which is also the value when the extra is missing, is ignored.
        if (reasonCode != 0) {
            LOGGER.warn("Muxer reached limit, reasonCode={}", reasonCode);
            // The limit bit is set before shutting down, so repeated overflow broadcasts trigger
            // only one shutdown.
            if (recordingCmdHandler.isRunning() && !recordingCmdHandler.isLimitReached()) {
                recordingCmdHandler.addState(1);
                forceShutdownRecording(reasonCode);
            }
        }
    }

    private void doHandleMuxerStarted(Intent intent) {
        recordingCmdHandler.addState(2);
        LOGGER.debug("Screen recording started, video_track={}, audio_track={}",
                intent.getIntExtra(EXTRA_VIDEO_TRACK, -1), intent.getIntExtra(EXTRA_AUDIO_TRACK, -1));
    }

    private void doHandleMuxerStopped() {
        LOGGER.info("Screen recording completed!");
        // 3 = 1 | 2, which clears both the limit-reached and running bits.
        recordingCmdHandler.clearState(3);
    }

    private void doHandleProjectionCompleted(Intent intent) {
        // Without the result extra nothing changes. A missing value reads as -1, which never
        // equals RESULT_CANCELED.
        if (intent.hasExtra(EXTRA_MEDIA_PROJECTION_RESULT)) {
            final boolean userDeclined = intent.getIntExtra(EXTRA_MEDIA_PROJECTION_RESULT, -1) ==
                    Activity.RESULT_CANCELED;
            LOGGER.error("Media projection request completed, userDeclined={}", userDeclined);
            if (userDeclined) {
                // 12 = 4 | 8, which sets the stopping and T&C bits; the running bit is then
                // cleared.
                recordingCmdHandler.addState(12);
                recordingCmdHandler.clearState(2);
            }
        }
    }

    private void doHandleTCDisplay(Intent intent) {
        recordingCmdHandler.setRecording(intent.getBooleanExtra("status", false));
        LOGGER.debug("Displaying recording T&C, status={}", recordingCmdHandler.isRecording());
    }

    private void forceShutdownRecording(final int reasonCode) {
        // This runs on its own thread because stop() can wait on the output file and sendCommand
        // does I/O. Neither should block broadcast delivery.
        new Thread(() -> {
            try {
                recordingCmdHandler.stop();
                recordingCmdHandler.sendCommand(reasonCode);
                LOGGER.info("Reported screen recording halted due to reason={}", reasonCode);
            } catch (IOException e) {
                LOGGER.warn("Error terminating and/or reporting muxer limit event", e);
            }
        }).start();
    }

    static void registerListener(Context context, BroadcastReceiver receiver) {
        final IntentFilter mpFilter = new IntentFilter("net.quaritor.record.action.MUXER_STARTED");
        mpFilter.addAction("net.quaritor.record.action.MUXER_STOPPED");
        mpFilter.addAction("net.quaritor.record.action.MUXER_ERROR");
        mpFilter.addAction("net.quaritor.record.action.MUXER_OVERFLOW");
        mpFilter.addAction("net.quaritor.record.ACTION_TC_DISPLAY");
        // Recorder actions arrive through a non-exported receiver, while the projection result
        // arrives through the local broadcast manager. unregisterListener must remove both
        // registrations.
        ContextCompat.registerReceiver(context, receiver, mpFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Register to receive media request broadcast messages as well
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, new IntentFilter("net.quaritor.media.PROJECTION_COMPLETED"));
    }

    static void unregisterListener(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onProcess(Context context, Intent intent) {
        if ("net.quaritor.media.PROJECTION_COMPLETED".equals(intent.getAction())) {
            doHandleProjectionCompleted(intent);
        } else if ("net.quaritor.record.action.MUXER_ERROR".equals(intent.getAction())) {
            doHandleMuxerError();
        } else if ("net.quaritor.record.action.MUXER_STOPPED".equals(intent.getAction())) {
            doHandleMuxerStopped();
        } else if ("net.quaritor.record.action.MUXER_STARTED".equals(intent.getAction())) {
            doHandleMuxerStarted(intent);
        } else if ("net.quaritor.record.ACTION_TC_DISPLAY".equals(intent.getAction())) {
            doHandleTCDisplay(intent);
        } else if ("net.quaritor.record.action.MUXER_OVERFLOW".equals(intent.getAction())) {
            doHandleMuxerLimitReached(intent);
        }
    }
}
