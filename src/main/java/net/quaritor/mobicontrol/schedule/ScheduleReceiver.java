/*
 * Broadcast receiver tied to one schedule: each delivered alarm triggers the listener and, if the
 * scheduler still holds this schedule's id, asks it to store the schedule again so a later
 * occurrence can be armed. The scheduler calls onRemove after unregistering it, which passes
 * removal on to the listener.
 */
package net.quaritor.mobicontrol.schedule;

import android.content.Context;
import android.content.Intent;

import app.schedule.Installable;
import app.schedule.InstallStorage;
import app.schedule.Schedule;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ScheduleReceiver extends BroadcastReceiverWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduleReceiver.class);

    private final Schedule schedule;
    private final InstallStorage scheduler;
    private final Installable listener;

    ScheduleReceiver(final Schedule schedule, final Installable listener, final InstallStorage scheduler) {
        this.scheduler = scheduler;
        this.schedule = schedule;
        this.listener = listener;
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {
        LOGGER.debug("begin - scheduleId: '{}'", schedule.getId());
        listener.onTriggered();
        // Checked after onTriggered, so a listener that runs synchronously and removes its own
        // schedule keeps it from being re-armed.
        if (scheduler.exists(schedule.getId())) {
            scheduler.store(schedule);
        }
        LOGGER.debug("end - scheduleId: '{}'", schedule.getId());
    }

    public void onRemove() {
        listener.onRemoved();
    }
}
