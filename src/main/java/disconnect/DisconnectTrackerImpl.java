package disconnect;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.schedule.SystemClock2;
import app.util2.DateUtils2;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import communication.ConnectionController;

import java.util.concurrent.TimeUnit;

import lockdown.AnalyticsSender;
import lockdown.LockdownEventBuilder;
import lockdown.LockdownEventType;
import lockdown2.ConditionalLockdownManager;
import lockdown2.ConditionalProfileTracker;

import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.lockdown.disconnect.DisconnectTrackerWorker;

/**
 * Applies the disconnect lockdown profile when the agent has been without its server connection
 * for the profile's threshold, and removes it when the connection comes back. A disconnection
 * schedules {@link DisconnectTrackerWorker} after the threshold; its schedule event applies the
 * profile if the agent is still disconnected. The threshold's unit is named nowhere: it is taken
 * in seconds, as the kiosk settings' other durations are.
 */
@Singleton
public class DisconnectTrackerImpl extends ConditionalProfileTracker<DisconnectLockdownProfile> implements DisconnectTracker {
    static final String CONNECTION_STATE = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED";
    static final String SCHEDULE_EVENT = "net.quaritor.mobicontrol.action.LOCKDOWN_DISCONNECT_SCHEDULE_EVENT_ACTION";
    private static final String WORK_NAME = "lockdown-disconnect-tracker";

    private final Context context;
    private final MessageBus messageBus;
    private final ConnectionController connection;
    private final LockdownHtmlProvider lockdownTemplateService;
    private final MessageReceiver receiver = this::onMessage;

    @Inject
    public DisconnectTrackerImpl(Context context, MessageBus messageBus, ConnectionController connection,
                                 LockdownHtmlProvider lockdownTemplateService, LockdownSettingsStore lockdownStorage,
                                 ConditionalLockdownManager conditionalLockdownManager,
                                 AnalyticsSender analyticsSender, SystemClock2 clock) {
        super(lockdownStorage, conditionalLockdownManager, analyticsSender, clock);
        this.context = context;
        this.messageBus = messageBus;
        this.connection = connection;
        this.lockdownTemplateService = lockdownTemplateService;
    }

    @Override
    protected void startWatching() {
        messageBus.registerListener(new String[]{CONNECTION_STATE, SCHEDULE_EVENT}, receiver);
        if (connection.isDisconnected()) {
            scheduleCheck();
        }
    }

    @Override
    protected void stopWatching() {
        messageBus.unregisterListener(new String[]{CONNECTION_STATE, SCHEDULE_EVENT}, receiver);
        WorkManager.Companion.getInstance(context).cancelUniqueWork(WORK_NAME);
    }

    void onMessage(Message2 message) {
        if (message.isOfType(SCHEDULE_EVENT)) {
            if (connection.isDisconnected()) {
                onConditionRead(true);
            }
        } else if ("disconnected".equals(message.getAction())) {
            scheduleCheck();
        } else if ("connected".equals(message.getAction())) {
            WorkManager.Companion.getInstance(context).cancelUniqueWork(WORK_NAME);
            onConditionRead(false);
        }
    }

    private void scheduleCheck() {
        final DisconnectLockdownProfile profile = readProfile();
        if (profile == null || !isLockdownEnabled()) {
            return;
        }
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DisconnectTrackerWorker.class)
                .setInitialDelay(Math.max(0L, profile.getThreshold()), TimeUnit.SECONDS)
                .build();
        WorkManager.Companion.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request);
    }

    @Override
    protected DisconnectLockdownProfile readProfile() {
        return lockdownTemplateService.getDisconnectProfile();
    }

    @Override
    protected boolean isLockdownEnabled() {
        return lockdownStorage.isDisconnectEnabled();
    }

    @Override
    protected boolean isWithinWindow(DisconnectLockdownProfile profile) {
        return isWithinWindow(profile.getStartTime(), profile.getEndTime(), profile.getEnabledDays());
    }

    @Override
    protected String getScriptFile(DisconnectLockdownProfile profile) {
        return profile.getScriptFile();
    }

    @Override
    protected String getScriptDisengageFile(DisconnectLockdownProfile profile) {
        return profile.getScriptDisengageFile();
    }

    @Override
    protected LockdownEventType getAppliedEvent() {
        return LockdownEventType.LOCKDOWN_DISCONNECT_APPLIED;
    }

    @Override
    protected LockdownEventType getRemovedEvent() {
        return LockdownEventType.LOCKDOWN_DISCONNECT_REMOVED;
    }

    @Override
    protected String buildEvent(LockdownEventType eventType, DisconnectLockdownProfile profile) {
        return LockdownEventBuilder.instance.buildEventWithRemoval(eventType, DateUtils2.getUtcMillis(), false);
    }
}
