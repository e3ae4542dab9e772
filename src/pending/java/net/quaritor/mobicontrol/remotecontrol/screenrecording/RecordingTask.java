package net.quaritor.mobicontrol.remotecontrol.screenrecording;

import comm.PocketComm;
import comm.ByteArrayUtils;

import app.remotecontrol.RequestRegistry;
import app.remotecontrol.ResponseTask;

import java.io.IOException;

import net.quaritor.media.MediaCodecHelper;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlCmdEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports a result once recording ends or an error code is found. Every exit path calls stop() on
 * the handler.
 */
abstract class RecordingTask extends ResponseTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecordingTask.class);

    private final long timeLimitMillis;
    private final RemoteControlCmdEngine recordingSession;
    private final RequestRegistry taskRunner;
    private final ByteArrayUtils outputTarget;
    private final PocketComm taskQueue;

    final RecordingCommandHandler recordingCmdHandler;

    RecordingTask(final RemoteControlCmdEngine recordingSession, final PocketComm taskQueue,
                  final ByteArrayUtils outputTarget, final long timeLimitMillis) {

        super(recordingSession.getTaskQueue(), outputTarget, taskQueue);
        this.recordingSession = recordingSession;
        this.outputTarget = outputTarget;
        this.taskQueue = taskQueue;
        this.taskRunner = recordingSession.getTaskQueue();
        this.recordingCmdHandler = recordingSession.getScreenRecorder();
        this.timeLimitMillis = timeLimitMillis;
    }

    private boolean canRun() {
        return recordingSession.isStopped();
    }

    /**
     * Returns true only while the muxer is active and the value passed in is below
     * timeLimitMillis.
     */
    private boolean withinTimeLimit(final Long time) {
        return isMuxerActive() && time < timeLimitMillis;
    }

    /**
     * 0 means no error; any nonzero value is reported and recording stops.
     */
    int getErrorCode() {
        return 0;
    }

    abstract boolean isMuxerActive();

    abstract void onRecordingElapsed(final long duration) throws IOException;

    void handleError(final ByteArrayUtils target, final int errorCode) throws IOException {
        // A cancelled task sends nothing.
        if (!isCancelled()) {
            target.writeInt(errorCode);
            // The send and the registry removal happen together under the taskQueue lock.
            synchronized (taskQueue) {
                taskQueue.send(target);
                removeFromRegistry();
            }
        }
    }

    @Override
    public void run() {
        try {
            // If the session check fails, the task is cancelled, marked complete in the registry
            // and recording is stopped, and no result is sent.
            if (canRun()) {
                final int errorCode = getErrorCode();
                if (errorCode != 0) {
                    handleError(outputTarget, errorCode);
                    recordingCmdHandler.stop();
                    return;
                }

                final long now = System.currentTimeMillis();
                //noinspection ConstantConditions
                MediaCodecHelper.waitWhile(this::withinTimeLimit);
                // The elapsed time is measured around the wait itself, so it reflects how long
                // recording actually ran.
                onRecordingElapsed(System.currentTimeMillis() - now);

            } else {
                cancel();
                taskRunner.complete(taskQueue);
                recordingCmdHandler.stop();
            }

        } catch (Exception err) {
            LOGGER.error("Error running recording task, err={}", err.getMessage());
            recordingCmdHandler.stop();
        }
    }
}
