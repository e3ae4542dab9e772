/*
 * Runs screen recording as a foreground service driven by intent actions, moving through the
 * states stopped, starting, started and paused. A first start intent reads the audio, video,
 * output path and limit extras, requests media permissions and enters the starting state. When the
 * base class reports the media projection ready, the service sends itself a second start intent,
 * and that intent begins recording. Pause, resume and stop intents then drive the recorder; each
 * state change is stored in private shared preferences and shown in a rebuilt notification whose
 * buttons send these same actions back. Local broadcasts announce when recording starts and when
 * it ends.
 */
package net.quaritor.record;

import media.MediaStyle;
import screenrecord.IconResourceIds;
import screenrecord.StringResourceIds;
import screenrecord.RecordException;
import screenrecord.ScreenRecorder;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import net.quaritor.common.BaseMediaService;
import net.quaritor.media.MediaCaptureParams;

import notification.NotificationSupport;

public class RecordingService extends BaseMediaService {
    public static final String ACTION_RECORD_START = "net.quaritor.record.START";
    public static final String ACTION_RECORD_STOP = "net.quaritor.record.STOP";
    public static final String ACTION_RECORDING_STARTED = "net.quaritor.record.RECORDING_STARTED";

    public static final String ACTION_RECORD_PAUSE = "net.quaritor.record.PAUSE";
    public static final String ACTION_RECORD_RESUME = "net.quaritor.record.RESUME";
    public static final String ACTION_RECORDING_ENDED = "net.quaritor.record.RECORDING_ENDED";

    /**
     * The numeric codes are what gets stored under the status preference; fromInt maps them back
     * and throws AssertionError for any other number, e.g. 4.
     */
    public enum RecordingState {
        STOPPED(0),
        STARTING(1),
        STARTED(2),
        PAUSED(3);

        private final int status;

        RecordingState(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public static RecordingState fromInt(int status) {
            switch (status) {
                case 0: return STOPPED;
                case 1: return STARTING;
                case 2: return STARTED;
                case 3: return PAUSED;
            }
            throw new AssertionError("Unknown status");
        }
    }

    private static final int NOTIFICATION_ID = 374180;

    /**
     * Opens the recording-status preferences file; its status key is rewritten with the state's
     * code on each transition, e.g. 2 once recording starts.
     */
    protected SharedPreferences sharedPreferences;

    /**
     * Every new service instance starts as STOPPED; the stored status is never read back into this
     * field.
     */
    protected RecordingState recordingState = RecordingState.STOPPED;

    protected ScreenRecorder screenRecordManager;

    protected String outputPathName;

    protected long recordingLimitByTimeSecs;
    /**
     * Despite its name, onStartCommand converts a positive value to bytes, so by the time
     * recording starts it holds a byte count.
     */
    protected long recordingLimitBySizeMb;

    private Intent getMainScreenIntent() {
        // The target activity class comes from getPendingNotificationClass and is opened by the
        // notification's App action.
        final Intent intent = new Intent(getApplicationContext(), getPendingNotificationClass());

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.setAction(Intent.ACTION_MAIN);

        return intent;
    }

    /**
     * An output_path extra takes priority; otherwise the file goes to a fixed name under the
     * shared public Movies directory.
     */
    private String getOptionalOutputPath(Intent intent) {
        if (intent.hasExtra("output_path"))
            return intent.getStringExtra("output_path");
        else
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).
                    getPath() + "/soti-rc-log.mp4";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sharedPreferences = getSharedPreferences("recording-status", Context.MODE_PRIVATE);

        // The recorder is a shared instance; onDestroy releases it only when
        // shouldDisposeScreenManagerOnDestroy returns true.
        screenRecordManager = ScreenRecorder.getInstance(this);
        // Going foreground at creation puts the notification up before any recording starts,
        // showing the inactive description.
        startForeground(NOTIFICATION_ID, makeNotification(getNotificationDescription()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying the service while it is starting, started or paused runs the normal stop
        // path, so the stored status returns to 0 and an ended broadcast goes out if recording had
        // begun.
        if (recordingState != RecordingState.STOPPED)
            stopRecordingInternal();

        if (shouldDisposeScreenManagerOnDestroy())
            ScreenRecorder.releaseInstance();
    }

    /**
     * Overridable hook; returning false leaves the shared recorder instance in place when this
     * service is destroyed.
     */
    protected boolean shouldDisposeScreenManagerOnDestroy() {
        return true;
    }

    /**
     * All intents this service addresses to itself target this class, so a subclass that overrides
     * it receives the second start and the notification actions.
     */
    protected Class<?> getServiceClass() {
        return RecordingService.class;
    }

    @Override
    protected void onMediaProjectionReady() {
        Toast.makeText(this, StringResourceIds.MEDIA_PROJECTION_READY, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(this, getServiceClass());
        intent.setAction(ACTION_RECORD_START);

        // This second start arrives while the state is STARTING, and that branch is the one that
        // actually starts the recorder.
        startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions that do not fit the current state are ignored, e.g. PAUSE while STOPPED or
        // RESUME while STARTED.
        switch (recordingState) {
            case STOPPED:
                if (ACTION_RECORD_START.equals(intent.getAction())) {
                    audioParam = getOptionalAudioParam(intent);
                    videoParam = getOptionalVideoParam(intent);
                    outputPathName = getOptionalOutputPath(intent);

                    // Missing limit extras default to 0; the size limit is converted only when it
                    // is positive.
                    recordingLimitByTimeSecs = intent.getLongExtra("time_limit_param", 0L);
                    recordingLimitBySizeMb = intent.getLongExtra("size_limit_param", 0L);
                    // For example, a size_limit_param of 5 becomes 5 * 1048576 = 5242880 bytes.
                    if (recordingLimitBySizeMb > 0)
                        recordingLimitBySizeMb *= 1024 * 1024; // Mb -> bytes

                    pendingIntentClassName = intent.getStringExtra("pending_intent_cls_name");

                    final Intent mediaProjectionIntent = mediaProjection != null
                            ? (Intent) intent.getParcelableExtra("media_projection_intent")
                            : null;

                    final boolean bypassTC = intent.getBooleanExtra("bypass_recording_tc", false);
                    // Recording is not started in this branch; the state only moves to STARTING
                    // and is stored as 1.
                    requestMediaPermissions(mediaProjectionIntent, bypassTC);
                    
                    recordingState = RecordingState.STARTING;
                    sharedPreferences.edit().putInt("status", recordingState.getStatus()).apply();
                }
                break;

            case STARTING:
                if (ACTION_RECORD_START.equals(intent.getAction())) {
                    MediaCaptureParams params = MediaCaptureParams.builder().
                            audioParam(audioParam).videoParam(videoParam).
                            outputPath(outputPathName).build();

                    // Limits are set after build, using the byte-converted size and the seconds
                    // value captured from the first start intent.
                    params.setRecordingLimitBySize(recordingLimitBySizeMb);
                    params.setRecordingLimitByTime(recordingLimitByTimeSecs);

                    try {
                        // A false return runs the stop path and ends the service, while a
                        // RecordException only shows a toast and leaves the state at STARTING, so
                        // another start intent can retry.
                        boolean isRecordingStarted = screenRecordManager.start(mediaProjection, params);
                        if (isRecordingStarted) {
                            recordingState = RecordingState.STARTED;

                            // Calling startForeground again with the same id updates the existing
                            // notification, now showing the active description and the Pause
                            // action.
                            startForeground(NOTIFICATION_ID, makeNotification(getNotificationDescription()));
                            localBroadcastManager.sendBroadcast(new Intent(ACTION_RECORDING_STARTED));

                            sharedPreferences.edit().putInt("status", recordingState.getStatus()).apply();
                        } else {
                            stopRecordingInternal();
                            stopSelf();
                        }
                    } catch (RecordException e) {
                        Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (ACTION_RECORD_STOP.equals(intent.getAction())) {
                    stopRecordingInternal();
                    stopSelf();
                }
                break;

            case STARTED:
                if (ACTION_RECORD_PAUSE.equals(intent.getAction())) {
                    // State and notification change only if the recorder confirms the pause; a
                    // false result leaves the service STARTED.
                    boolean isPaused = screenRecordManager.pause();
                    if (isPaused) {
                        recordingState = RecordingState.PAUSED;

                        sharedPreferences.edit().putInt("status", recordingState.getStatus()).apply();
                        startForeground(NOTIFICATION_ID, makeNotification(getNotificationDescription()));
                    }
                } else if (ACTION_RECORD_STOP.equals(intent.getAction())) {
                    stopRecordingInternal();
                    stopSelf();
                }

                break;

            case PAUSED:
                if (ACTION_RECORD_RESUME.equals(intent.getAction())) {
                    // As with pause, a false result from resume keeps the state PAUSED and leaves
                    // the Resume button in place.
                    boolean isResumed = screenRecordManager.resume();
                    if (isResumed) {
                        recordingState = RecordingState.STARTED;

                        sharedPreferences.edit().putInt("status", recordingState.getStatus()).apply();
                        startForeground(NOTIFICATION_ID, makeNotification(getNotificationDescription()));
                    }
                } else if (ACTION_RECORD_STOP.equals(intent.getAction())) {
                    stopRecordingInternal();
                    stopSelf();
                }

                break;

            default:
                // pass
        }

        // With START_NOT_STICKY, the system does not recreate the service after killing it, so no
        // intent arrives without a recording request.
        return Service.START_NOT_STICKY;
    }

    private void stopRecordingInternal() {
        // Computed before the state is reset; only STARTED or PAUSED counts as recording, so
        // stopping from STARTING sends no ended broadcast and does not leave foreground.
        boolean wasRecording = recordingState == RecordingState.STARTED || recordingState == RecordingState.PAUSED;

        if (screenRecordManager != null) {
            // setMuted receives the base-class flag keepMediaProjectionOnStopped; foreground is
            // dropped, removing the notification, only when it returns true and a session was
            // active.
            boolean isMuted = screenRecordManager.setMuted(keepMediaProjectionOnStopped);
            if (isMuted && wasRecording)
                stopForeground(true);
        }

        mediaProjection = null;

        recordingState = RecordingState.STOPPED;
        sharedPreferences.edit().putInt("status", recordingState.getStatus()).apply();

        if (wasRecording)
            localBroadcastManager.sendBroadcast(new Intent(ACTION_RECORDING_ENDED));
    }

    /**
     * Requests external-storage write and audio recording through the permission activity, passing
     * along the projection intent and the bypass flag; subclasses may override which permissions
     * are requested.
     */
    protected void requestMediaPermissions(Intent mediaProjectionIntent, boolean bypassTC) {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };

        MediaPermissionActivity.requestPermissions(this, permissions, mediaProjectionIntent, bypassTC);
    }

    // notification staff

    @Override
    protected String getNotificationDescription() {
        // Any state other than STARTED or PAUSED, including STARTING, shows the inactive
        // description.
        switch (recordingState) {
            case STARTED:
                return getString(StringResourceIds.DESCRIPTION_RECORDING_ACTIVE);
            case PAUSED:
                return getString(StringResourceIds.DESCRIPTION_RECORDING_PAUSED);
            default:
                return getString(StringResourceIds.DESCRIPTION_RECORDING_INACTIVE);
        }
    }

    @Override
    protected NotificationSupport.Style getMediaStyle() {
        // The compact view shows actions 0 and 1 of getMediaActions, which are Pause or Resume,
        // and Stop.
        return new MediaStyle().setCompactActions(0, 1);
    }

    protected PendingIntent getActionMediaPausePendingIntent() {
        Intent intent = new Intent(getApplicationContext(), getServiceClass());
        intent.setAction(ACTION_RECORD_PAUSE);

        // The three service pending intents share request code 0 but differ by action, so they
        // stay distinct; FLAG_CANCEL_CURRENT replaces any earlier one carrying the same action.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    protected PendingIntent getActionMediaResumePendingIntent() {
        Intent intent = new Intent(getApplicationContext(), getServiceClass());
        intent.setAction(ACTION_RECORD_RESUME);

        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    protected PendingIntent getActionMediaStopPendingIntent() {
        Intent intent = new Intent(getApplicationContext(), getServiceClass());
        intent.setAction(ACTION_RECORD_STOP);

        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    protected PendingIntent getActionExitToAppPendingIntent() {
        return PendingIntent.getActivity(
                this,
                0,
                getMainScreenIntent(),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    @Override
    protected MediaAction[] getMediaActions() {
        // Slot 0 switches between Resume and Pause by state, which is why each pause or resume
        // rebuilds the notification; slot 1 stops and slot 2 opens the app.
        return new MediaAction[] {
                recordingState == RecordingState.PAUSED ?
                        new MediaAction(IconResourceIds.ICON_RESUME, "Resume", getActionMediaResumePendingIntent()) :
                        new MediaAction(IconResourceIds.ICON_PAUSE, "Pause", getActionMediaPausePendingIntent()),
                new MediaAction(IconResourceIds.ICON_STOP, "Stop", getActionMediaStopPendingIntent()),
                new MediaAction(IconResourceIds.ICON_APP, "App", getActionExitToAppPendingIntent())
        };
    }

    @Override
    protected String getNotificationTitle() {
        return getString(StringResourceIds.NOTIFICATION_TITLE);
    }
}
