package net.quaritor.mobicontrol.remotecontrol.screenrecording;

import screenrecord.IconResourceIds;

import android.content.Intent;

import strings.CoreStrings;
import net.quaritor.common.BaseMediaService;
import net.quaritor.mobicontrol.remotecontrol.MediaProjectionUtils;
import net.quaritor.mobicontrol.ui.MainActivity;
import net.quaritor.record.RecordingService;
import androidx.media.app.NotificationCompat;

public class ScreenRecordingService extends RecordingService {

    @Override
    protected BaseMediaService.MediaAction[] getMediaActions() {
        return new BaseMediaService.MediaAction[]{
                new BaseMediaService.MediaAction(IconResourceIds.ICON_ID_1, getString(CoreStrings.exit_to_app), getActionExitToAppPendingIntent()),
        };
    }

    @Override
    protected NotificationCompat.MediaStyle getMediaStyle() {
        return new NotificationCompat.MediaStyle();
    }

    @Override
    protected Class<?> getPendingNotificationClass() {
        return MainActivity.class;
    }

    @Override
    protected boolean shouldDisposeScreenManagerOnDestroy() {
        return true;
    }

    @Override
    protected Class<?> getServiceClass() {
        return ScreenRecordingService.class;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs only for a START while recording is stopped. It clears stored preferences from
        // the previous run and reuses a projection that was already granted.
        if (recordingState == RecordingService.RecordingState.STOPPED &&
                "net.quaritor.record.START".equals(intent.getAction())) {

            sharedPreferences.edit()
                    .clear()
                    .apply();

            if (MediaProjectionUtils.isProjectionReady()) {
                setMediaProjection(MediaProjectionUtils.getProjection());
            }
        }

        // The preparation above has to happen before the base class handles the START.
        return super.onStartCommand(intent, flags, startId);
    }
}
