/*
 * Finds foreground activities from UsageStatsManager event history. A private scan folds
 * foreground and background move events in a time window into a map from each component to its
 * latest event. It then returns the components whose latest event was a move to the foreground,
 * ordered newest first by stored timestamp. The public methods differ only in the window they
 * scan: the last day, a caller-given start up to now, or one-minute steps walked backwards over
 * the last day. Availability is decided by the usage-stats permission alone.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class Generic50ForegroundComponent implements ForegroundComponent {
    /**
     * This bounds how far back any lookup reaches; the minute constant below is the step width of
     * the backward walk.
     */
    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    private static final long MINUTE_MILIS = TimeUnit.MINUTES.toMillis(1);

    private final UsageStatsManager usageManager;
    private final UsageStatsPermissionManager usageStatsPermissionManager;

    @Inject
    public Generic50ForegroundComponent(final Context context, @Named("usage_stats") UsageStatsPermissionManager usageStatsPermissionManager) {
        // The usage stats service is looked up once, at construction.
        this.usageManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        this.usageStatsPermissionManager = usageStatsPermissionManager;
    }

    private static ComponentName createActivityName(UsageEvents.Event event) {
        return new ComponentName(event.getPackageName(), event.getClassName());
    }

    private static EventInfo createEventInfo(UsageEvents.Event event) {
        return new EventInfo(event.getEventType(), event.getTimeStamp());
    }

    private static void updateEventInfo(UsageEvents.Event event, EventInfo info) {
        // The >= comparison lets an event with the same timestamp overwrite the stored one, so on
        // ties the later event in query order wins.
        if (event.getTimeStamp() >= info.timeStamp) {
            info.timeStamp = event.getTimeStamp();
            info.type = event.getEventType();
        }
    }

    @Override
    public boolean canGetForegroundActivities() {
        return usageStatsPermissionManager.isGranted();
    }

    @Override
    public Set<ComponentName> getForegroundActivities() {
        long end = System.currentTimeMillis();
        // Looks back exactly one day from a single clock reading.
        long start = end - DAY_MILLIS;
        return getForegroundActivities(Maps.newHashMap(), start, end);
    }

    @Nullable
    @Override
    public ComponentName getForegroundActivity() {
        long last = (System.currentTimeMillis() - DAY_MILLIS);
        // One map is shared across every window of the walk, and stored entries are only
        // overwritten by events at least as new. As a result, a component already seen moving to
        // the background in a newer minute is not reported again from an older foreground event.
        Map<ComponentName, EventInfo> infoMap = Maps.newHashMap();
        long end = System.currentTimeMillis();
        // The walk checks [now-1min, now], then [now-2min, now-1min], and so on, and stops at the
        // first window that leaves any foreground component. If nothing is found, it runs about
        // 1440 queries.
        while (end >= last) {
            long start = end - MINUTE_MILIS;
            Set<ComponentName> activityNames = getForegroundActivities(infoMap, start, end);
            if (!activityNames.isEmpty()) {
                return activityNames.iterator().next();
            }
            // The windows abut: the next one ends where this one started.
            end = start;
        }
        return null;
    }

    @Nullable
    @Override
    public ComponentName getForegroundActivitySinceTime(long time) {
        long end = System.currentTimeMillis();
        long start = time;
        Set<ComponentName> activityNames = getForegroundActivities(Maps.newHashMap(), start, end);
        return activityNames.isEmpty() ? null : activityNames.iterator().next();
    }

    /**
     * Package-private factory for the one Event object that the scan refills on each iteration.
     */
    UsageEvents.Event getUsageEvent() {
        return new UsageEvents.Event();
    }

    private Set<ComponentName> getForegroundActivities(Map<ComponentName, EventInfo> infoMap, long start, long end) {
        UsageEvents usageEvents = usageManager.queryEvents(start, end);
        // The single Event is overwritten by each getNextEvent call, so its values must be copied
        // out, as createEventInfo does, before the next call.
        UsageEvents.Event event = getUsageEvent();
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            // Events missing a package or class name are skipped, as are all event types other
            // than the two move events.
            if (event.getClassName() != null && event.getPackageName() != null &&
                    (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND || event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND)) {
                ComponentName activity = createActivityName(event);
                EventInfo existingInfo = infoMap.get(activity);
                if (existingInfo == null) {
                    infoMap.put(activity, createEventInfo(event));
                } else {
                    updateEventInfo(event, existingInfo);
                }
            }
        }

        // Ordered by the timestamps stored in infoMap, newest first, so iterator().next() in the
        // callers gives the most recently foregrounded component.
        Set<ComponentName> foregroundActivities = Sets.newTreeSet(
                (o1, o2) -> {
                    final EventInfo eventInfo1 = infoMap.get(o1);
                    final EventInfo eventInfo2 = infoMap.get(o2);
                    if (eventInfo1 == null || eventInfo2 == null) {
                        return 0;
                    }
                    long diff = eventInfo2.timeStamp - eventInfo1.timeStamp;
                    return (int)diff;
                }
        );

        for (Map.Entry<ComponentName, EventInfo> entry: infoMap.entrySet()) {
            // For example, A moved to the foreground at t=10 and then to the background at t=20,
            // so it is left out; B moved to the foreground at t=15 and is kept.
            if (entry.getValue().type == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foregroundActivities.add(entry.getKey());
            }
        }
        return foregroundActivities;
    }

    /**
     * Holds the mutable latest event type and timestamp for one component; updateEventInfo changes
     * it in place.
     */
    private static class EventInfo {
        private int type;
        private long timeStamp;

        EventInfo(int type, long timeStamp) {
            this.type = type;
            this.timeStamp = timeStamp;
        }
    }
}
