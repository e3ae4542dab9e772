/*
 * Extends the base usage rows by writing each event's shortcut id into column 4, after
 * UsageStatsProvider fills columns 0 to 3.
 */
package app.provider;

import android.app.usage.UsageEvents;
import android.content.Context;

import com.google.inject.Inject;

public class UsageShortcutProvider extends UsageStatsProvider {
    @Inject
    UsageShortcutProvider(Context context) {
        super(context);
    }

    @Override
    protected void fillRow(Object[] row, UsageEvents.Event event) {
        super.fillRow(row, event);
        row[4] = event.getShortcutId();
    }
}
