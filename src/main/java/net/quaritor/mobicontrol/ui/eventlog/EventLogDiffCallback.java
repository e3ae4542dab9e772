/*
 * Tells DiffUtil how the old and new flattened event log rows correspond, for
 * EventLogAdapter.setItems.
 */
package net.quaritor.mobicontrol.ui.eventlog;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

class EventLogDiffCallback extends DiffUtil.Callback {

    private final List<EventLogAdapter.EventLogItem> oldEventsList;
    private final List<EventLogAdapter.EventLogItem> newEventsList;

    EventLogDiffCallback(List<EventLogAdapter.EventLogItem> oldList, List<EventLogAdapter.EventLogItem> newNotificationsList) {
        this.oldEventsList = oldList;
        this.newEventsList = newNotificationsList;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        EventLogAdapter.EventLogItem oldItem = oldEventsList.get(oldItemPosition);
        EventLogAdapter.EventLogItem newItem = newEventsList.get(newItemPosition);

        boolean eventsMatch = EventLogAdapter.EventLogItem.readType(oldItem) == EventLogAdapter.TYPE_EVENT &&
                (EventLogAdapter.EventLogItem.readType(oldItem) == EventLogAdapter.EventLogItem.readType(newItem));
        boolean datesMatch = EventLogAdapter.EventLogItem.readType(oldItem) == EventLogAdapter.TYPE_DATE
                && (EventLogAdapter.EventLogItem.readType(oldItem) == EventLogAdapter.EventLogItem.readType(newItem))
                && oldItem.getHeaderDate().equals(newItem.getHeaderDate());
        return eventsMatch || datesMatch;
    }

    @Override
    public int getOldListSize() {
        return oldEventsList.size();
    }

    @Override
    public int getNewListSize() {
        return newEventsList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        EventLogAdapter.EventLogItem oldItem = oldEventsList.get(oldItemPosition);
        EventLogAdapter.EventLogItem newItem = newEventsList.get(newItemPosition);
        return EventLogAdapter.EventLogItem.readType(oldItem) == EventLogAdapter.TYPE_DATE || oldItem.getEvent().equals(newItem.getEvent());
    }
}
