/*
 * Reports which activities are in the foreground by reading activity resume and pause events from
 * UsageStatsManager. Each query keeps the latest resume or pause event per activity in a map, then
 * returns the activities whose latest event is a resume, newest first. getForegroundActivities()
 * scans the last day and falls back to a cached earlier result when nothing is resumed.
 * getForegroundActivity() walks back in one-minute windows, and getForegroundActivitySinceTime()
 * scans from a caller's start time. The cache fields are instance state assigned only in
 * getForegroundActivities().
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.util2.DateUtils2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.permissions.PermissionHandler;

public class GenericForegroundComponent implements ForegroundComponent {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericForegroundComponent.class);
    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    private static final long MINUTE_MILIS = TimeUnit.MINUTES.toMillis(1);

    private final PermissionHandler usageStatsPermissionManager;
    private final UsageStatsManager usageManager;
    /**
     * Last non-empty result of getForegroundActivities() and the end time of the query that
     * produced it; the set keeps the comparator built over that query's map.
     */
    private Set<ComponentName> foregroundActivitiesCache;
    private long cacheTimestamp;

    /**
     * Creates the component
     *
     * @param context the current context
     * @param usageStatsPermissionManager the permission for accessing the usage stats
     */
    @Inject
    public GenericForegroundComponent(Context context,
                                      @Named("usage_stats") PermissionHandler usageStatsPermissionManager) {
        this.usageManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        this.usageStatsPermissionManager = usageStatsPermissionManager;
    }

    private static ComponentName createActivityName(final UsageEvents.Event event) {
        return new ComponentName(event.getPackageName(), event.getClassName());
    }

    /**
     * Orders by newest timestamp first, so iterator().next() gives the activity resumed most
     * recently. Example: for timestamps 1000 and 3000, compare returns a positive value, so the 3000 entry
     * comes first.
     */
    private Set<ComponentName> createEmptyEventSetWithTimestampComparator(final Map<ComponentName, EventInfo> activitiesMap) {
        return Sets.newTreeSet((activity1, activity2) -> {
            EventInfo eventInfo1 = activitiesMap.get(activity1);
            EventInfo eventInfo2 = activitiesMap.get(activity2);
            // Every key added in getForegroundActivities is taken from the map itself, so within a
            // query both lookups find an entry.
            if (null == eventInfo1 || null == eventInfo2) {
                return 0;
            }
            int order = Long.compare(EventInfo.getTimeStamp(eventInfo2), EventInfo.getTimeStamp(eventInfo1));
            // Equal timestamps fall back to the component's string form, so two distinct
            // activities resumed at the same millisecond both stay in the set instead of one
            // replacing the other.
            return 0 != order ? order : activity1.toString().compareTo(activity2.toString());
        });
    }

    private static EventInfo createEventInfo(final UsageEvents.Event event) {
        return new EventInfo(event.getEventType(), event.getTimeStamp());
    }

    /**
     * Returns the cached foreground activities, without those found in the given map,
     * if the cache is not older than the start time; otherwise an empty set.
     * @param activitiesMap the activities already found by the query
     * @param startTime the oldest accepted cache timestamp
     * @return the usable cached activities
     */
    private Set<ComponentName> getCachedForegroundActivities(final Map<ComponentName, EventInfo> activitiesMap,
                                                             final long startTime) {
        Set<ComponentName> cacheInRange = Collections.emptySet();
        Set<ComponentName> cache = foregroundActivitiesCache;
        // The cache is usable only if it was stored within the query window: stored at T and asked
        // at T+25h gives a startTime of T+1h, which is later than T, so an empty set comes back.
        // Activities seen in the current query are removed from the cached set in place, since
        // their latest event there was not a resume.
        if (null != cache && cacheTimestamp >= startTime) {
            Iterables.removeIf(cache, activitiesMap::containsKey);
            cacheInRange = cache;
        }
        return cacheInRange;
    }

    /**
     * One Event object is created and refilled by each getNextEvent call, so createEventInfo
     * copies its type and timestamp rather than keeping the event.
     */
    UsageEvents.Event getUsageEvent() {
        return new UsageEvents.Event();
    }

    private Set<ComponentName> getForegroundActivities(final Map<ComponentName, EventInfo> activitiesMap,
                                                       final long startTime, final long endTime) {
        UsageEvents events = usageManager.queryEvents(startTime, endTime);
        UsageEvents.Event event = getUsageEvent();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // Events without a package or class name, and every event type other than resume and
            // pause, are skipped.
            if (null == event.getClassName()
                    || null == event.getPackageName()
                    || (event.getEventType() != UsageEvents.Event.ACTIVITY_RESUMED
                    && event.getEventType() != UsageEvents.Event.ACTIVITY_PAUSED)) {
                continue;
            }
            ComponentName componentName = createActivityName(event);
            EventInfo eventInfo = activitiesMap.get(componentName);
            if (null == eventInfo) {
                activitiesMap.put(componentName, createEventInfo(event));
            } else {
                updateEventInfo(event, eventInfo);
            }
        }
        Set<ComponentName> activitiesSortedTimeStamp = createEmptyEventSetWithTimestampComparator(activitiesMap);
        for (Map.Entry<ComponentName, EventInfo> entry : activitiesMap.entrySet()) {
            // Only activities whose latest event is a resume count as foreground, so a resume
            // followed by a pause drops out.
            if (EventInfo.getType(entry.getValue()) == UsageEvents.Event.ACTIVITY_RESUMED) {
                activitiesSortedTimeStamp.add(entry.getKey());
            }
        }
        return activitiesSortedTimeStamp;
    }

    @Override
    public boolean canGetForegroundActivities() {
        return usageStatsPermissionManager.isGranted();
    }

    @Override
    public Set<ComponentName> getForegroundActivities() {
        long endTime = DateUtils2.getCurrentMillis();
        long startTime = endTime - DAY_MILLIS;
        HashMap<ComponentName, EventInfo> activitiesMap = Maps.newHashMap();
        Set<ComponentName> result = getForegroundActivities(activitiesMap, startTime, endTime);
        if (result.isEmpty()) {
            LOGGER.debug("Trying to use the cache");
            result = getCachedForegroundActivities(activitiesMap, startTime);
        }
        // Any non-empty result, including one taken from the cache, is stored with the current end
        // time, so reusing the cache also renews its timestamp.
        if (!result.isEmpty()) {
            this.foregroundActivitiesCache = result;
            this.cacheTimestamp = endTime;
        }
        return result;
    }

    @Override
    public ComponentName getForegroundActivity() {
        // Scans back from now one minute at a time down to one day ago, about 1,441 queries at
        // most. It returns the newest resumed activity of the first window that has one, or null.
        long endSearchTimestamp = System.currentTimeMillis() - DAY_MILLIS;
        long endTime = System.currentTimeMillis();
        // The map is shared across windows. Because the windows move back in time and
        // updateEventInfo ignores older events, an activity's state from a newer window is never
        // replaced by its earlier events.
        HashMap<ComponentName, EventInfo> activitiesMap = Maps.newHashMap();
        while (endTime >= endSearchTimestamp) {
            long startTime = endTime - MINUTE_MILIS;
            Set<ComponentName> activities = getForegroundActivities(activitiesMap, startTime, endTime);
            if (!activities.isEmpty()) {
                return activities.iterator().next();
            }
            endTime = startTime;
        }
        return null;
    }

    @Override
    public ComponentName getForegroundActivitySinceTime(final long startTime) {
        // Uses a fresh map and no cache, and returns the newest resumed activity between startTime
        // and now, or null.
        long endTime = System.currentTimeMillis();
        Set<ComponentName> activities = getForegroundActivities(Maps.newHashMap(), startTime, endTime);
        if (!activities.isEmpty()) {
            return activities.iterator().next();
        }
        return null;
    }

    /**
     * Uses >= so that, for equal timestamps, the event read later replaces the stored one; an
     * older event never overwrites a newer one.
     */
    private static void updateEventInfo(final UsageEvents.Event event, final EventInfo eventInfo) {
        if (event.getTimeStamp() >= EventInfo.getTimeStamp(eventInfo)) {
            EventInfo.setTimeStamp(eventInfo, event.getTimeStamp());
            EventInfo.setType(eventInfo, event.getEventType());
        }
    }

    /**
     * Mutable record of the latest resume or pause event for one component: its event type and its
     * timestamp.
     */
    private static class EventInfo {
        private long timeStamp;
        private int type;

        EventInfo(final int type, final long timeStamp) {
            this.type = type;
            this.timeStamp = timeStamp;
        }

        static long getTimeStamp(final EventInfo event) {
            return event.timeStamp;
        }

        static int getType(final EventInfo event) {
            return event.type;
        }

        static void setTimeStamp(final EventInfo event, final long timeStamp) {
            event.timeStamp = timeStamp;
        }

        static void setType(final EventInfo event, final int type) {
            event.type = type;
        }
    }
}
