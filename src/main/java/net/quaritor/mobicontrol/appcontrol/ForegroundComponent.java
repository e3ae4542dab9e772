/*
 * Declares queries for foreground activity components: the current one, a set, one since a given
 * time, and whether sets are available.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.Set;

public interface ForegroundComponent {
    boolean canGetForegroundActivities();

    ComponentName getForegroundActivity();

    Set<ComponentName> getForegroundActivities();

    ComponentName getForegroundActivitySinceTime(long lastGetForegroundActivityTime);
}
