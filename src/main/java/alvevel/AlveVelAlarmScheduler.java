package alvevel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;
import app.script.ScriptStorage;
import app.util2.FileUtils2;

import java.util.List;

import net.quaritor.mobicontrol.alvevel.AlveVelAlarmReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of the {@link AlveVelManager}, which is based on using the {@link AlarmManager} for the managing of alarms; it uses a single local {@link BroadcastReceiver} as a common handler for all
 * alarms.
 * <p>
 * The class schedules one alarm per out of contact action and allows to cancel them.
 */
public class AlveVelAlarmScheduler extends AlveVelManager {
    public static final long ONE_MINUTE_MILLIS2 = 1 * 60000;

    /**
     * Each alarm's intent action is this prefix plus the alarm's index in the action list. For
     * example, "...ALARM2" is the third action. The receiver filter built in registerReceiver must
     * use the same indexes.
     */
    public static final String ALARM_ACTION_PREFIX = "net.quaritor.mobicontrol.alvevel.ALARM";

    // the tolerance window, in milliseconds, given to the one time alarms
    private static final long WINDOW_MILLIS = 5000;

    private static final Logger LOG = LoggerFactory.getLogger(AlveVelAlarmScheduler.class);

    private final AlarmManager alarmManager;
    private final Context context;
    private final ScriptStorage statusReporter;

    private final ReceiverRegistrar receiverRegistrar;

    // the receiver for all the alarms managed by the class
    private BroadcastReceiver receiver;

    // the permission to be used for the receiver registration
    private final String receivePermission;

    @Inject
    public AlveVelAlarmScheduler(AlarmManager alarmManager, Context context, ScriptStorage statusReporter, ReceiverRegistrar receiverRegistrar) {
        this.alarmManager = alarmManager;
        this.context = context;
        this.statusReporter = statusReporter;
        this.receiverRegistrar = receiverRegistrar;

        this.receivePermission = context.getPackageName() + ".permission.RECEIVE_ALARMS";
    }

    /**
     * Builds "Intent" to throw when the alarm goes off - each alarm uses an individual intent with a unique ACTION field
     *
     * @param alarmId the identifier of the alarm
     * @return the intent instance, never null
     */
    private synchronized Intent buildAlarmIntent(int alarmId) {
        // With no stored policy, the intent carries neither a script name nor a target package.
        Intent i = new Intent(ALARM_ACTION_PREFIX + alarmId);
        if (getPolicy() != null) {
            i.putExtra("scriptFileName", FileUtils2.toForwardSlashes(getPolicy().getScriptFileName(alarmId)));
            i.setPackage(context.getPackageName());
        }
        return i;
    }

    private PendingIntent createPendingAlarm(int alarmId) {
        // All alarms share request code 0 and stay distinct only through their actions.
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same index, so its
        // extras are rebuilt.
        return PendingIntent.getBroadcast(context, 0, buildAlarmIntent(alarmId), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private BroadcastReceiver createReceiver() {
        return new AlveVelAlarmReceiver(statusReporter);
    }

    @Override
    protected void cancelAlarm(int alarmId) {
        // A freshly built pending intent with the same action matches the scheduled one, which is
        // enough for the alarm manager to cancel it.
        alarmManager.cancel(createPendingAlarm(alarmId));
    }

    @Override
    public long currentTime() {
        // Elapsed realtime keeps counting in deep sleep, which matches the ELAPSED_REALTIME_WAKEUP
        // alarms set below.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Registers the broadcastReceiver with the context.
     *
     * @param alarmNumber - the number of alarms intended to be supported by the registering
     */
    @Override
    protected void registerReceiver(int alarmNumber) {
        // Any earlier receiver is dropped first, so at most one stays registered. A count of zero
        // leaves none registered.
        unregisterReceiver();
        if (alarmNumber > 0) {
            receiver = createReceiver();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < alarmNumber; i++) {
                filter.addAction(ALARM_ACTION_PREFIX + i);
            }
            receiverRegistrar.registerReceiverWithHandler(context, receiver, filter, receivePermission, null, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * See {@link AlveVelManager#scheduleAlarms(List, long, boolean)} for the details
     */
    @Override
    public void scheduleAlarms(List<AlveVelAction> oocActionList, long lastConnectTime, boolean shouldOocTimerResume) {
        LOG.debug("Scheduling the alarm manager, registering the receiver..");
        int count = oocActionList.size();
        // The receiver is registered before any alarm is set, so no alarm can fire without a
        // handler.
        registerReceiver(count);

        for (int i = 0; i < count; i++) {
            AlveVelAction oocAction = oocActionList.get(i);
            LOG.debug("Adding handling of the alarm for the event {}", i);
            // The repeat period is in minutes, so 5 gives 300000 ms. Zero or a negative value sets
            // a single alarm allowed to fire within a 5 s window.
            long alarmPeriod = oocAction.getRepeatPeriod() * ONE_MINUTE_MILLIS;
            long when = computeAlarmTime(oocAction, lastConnectTime, shouldOocTimerResume);

            PendingIntent alarmIntent = createPendingAlarm(i);
            if (alarmPeriod > 0) {
                LOG.debug("The alarm manager {} is scheduled for the repeated alarms, period={}..", i, alarmPeriod);
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, alarmPeriod, alarmIntent);
            } else {
                LOG.debug("The alarm manager {} is scheduled for one time alert..", i);
                alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, WINDOW_MILLIS, alarmIntent);
            }
        }
    }

    /**
     * Unregisters the broadcastReceiver
     */
    @Override
    protected void unregisterReceiver() {
        if (receiver != null) {
            LOG.debug("unregister the broadcastReceiver..");
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
