/*
 * Backs a RecyclerView of event log rows in which each day's entries follow a date header row.
 * setItems flattens entries into EventLogItem wrappers tagged TYPE_DATE or TYPE_EVENT, diffs them
 * against the shown list, then swaps the list and dispatches the changes. getItemViewType reads
 * the tag, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts to the
 * matching holder, so tag, view type and holder class must stay in step.
 */
package net.quaritor.mobicontrol.ui.eventlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.DateUtils2;

import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.quaritor.mobicontrol.core.R;

import eventlog.EventLogEntry;
import eventlog.EventLogType;

class EventLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view type tags are also stored in each EventLogItem and compared by the diff callback.
     */
    final static int TYPE_EVENT = 0;
    final static int TYPE_DATE = 1;

    /**
     * Rows as currently displayed. The list is replaced only inside setItems, after the diff has
     * been calculated.
     */
    private final List<EventLogItem> items = new ArrayList<>();
    private final DateFormat dateFormat;

    EventLogAdapter(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return EventLogItem.readType(items.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        EventLogItem item = items.get(i);
        // Date rows format their header date with the supplied DateFormat. Every other type is
        // bound as an event row.
        if (getItemViewType(i) == TYPE_DATE) {
            ((EventDateViewHolder) holder).apply(dateFormat.format(item.getHeaderDate()));
        } else {
            ((EventMessageViewHolder) holder).apply(item.getEvent());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup vg, int type) {
        if (type == TYPE_DATE) {
            // The view is inflated without a parent, so the layout supplies no layout params. Here
            // they are set to span the width and wrap the height.
            TextView tv = (TextView) View.inflate(vg.getContext(), R.layout.item_event_log_date, null);
            tv.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new EventDateViewHolder(tv);
        } else {
            View view = View.inflate(vg.getContext(), R.layout.message_list_item, null);
            return new EventMessageViewHolder(view);
        }
    }

    public void setItems(Collection<EventLogEntry> entries) {
        // Starting from null makes the first entry always get a header. A header is added whenever
        // an entry's start of day differs from the previous entry's. Example: day A at 09:00 and
        // 15:00, then day B at 08:00, gives header A, two events, header B, one event. Input
        // ordered A, B, A would add a second A header.
        Date prevDate = null;
        List<EventLogItem> items = new ArrayList<>();
        for (EventLogEntry entry : entries) {
            Date startOfDay = DateUtils2.startOfDay(entry.getTimestamp());
            if (!startOfDay.equals(prevDate)) {
                prevDate = startOfDay;
                items.add(new EventLogItem(prevDate));
            }
            items.add(new EventLogItem(entry));
        }

        // The diff is computed against the old list before it is cleared, and updates are
        // dispatched only once the new rows are in place.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new EventLogDiffCallback(this.items, items));
        this.items.clear();
        this.items.addAll(items);
        diffResult.dispatchUpdatesTo(this);
    }

    private static final class EventDateViewHolder extends RecyclerView.ViewHolder {

        private final TextView dateTextView;

        void apply(String date) {
            dateTextView.setText(date);
        }

        private EventDateViewHolder(TextView itemView) {
            super(itemView);
            dateTextView = itemView;
        }
    }

    private static final class EventMessageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView eventIconImageView;
        private final TextView eventTimeTextView;
        private final TextView eventMessageTextView;


        /**
         * Debug and info entries share the info icon. Any other type throws
         * InvalidParameterException, and a null type fails at the switch.
         */
        private static @DrawableRes
        int convertMessageTypeToImageResId(final EventLogType type) {
            switch (type) {
                case EVENT_LOG_ERROR:
                    return R.drawable.ic_alert_dialog_has_error;
                case EVENT_LOG_INFO:
                    return R.drawable.ic_alert_dialog_info;
                case EVENT_LOG_WARNING:
                    return R.drawable.ic_alert_dialog_warning;
                case EVENT_LOG_DEBUG:
                    return R.drawable.ic_alert_dialog_info;
                default:
                    throw new InvalidParameterException("Unsupported type");
            }
        }

        void apply(EventLogEntry event) {
            this.eventTimeTextView.setText(event.formatTime());
            this.eventMessageTextView.setText(event.getText());
            this.eventIconImageView.setImageResource(convertMessageTypeToImageResId(event.getType()));
        }

        private EventMessageViewHolder(View v) {
            super(v);
            this.eventIconImageView = v.findViewById(R.id.icon);
            this.eventTimeTextView = v.findViewById(R.id.title);
            this.eventMessageTextView = v.findViewById(R.id.message_text);
        }
    }

    /**
     * One row of the flattened list, holding either a header date or an event depending on the
     * constructor used. The unused field stays null, and the type never changes.
     */
    static final class EventLogItem {
        private Date headerDate;
        private EventLogEntry event;
        private final int type;

        EventLogItem(EventLogEntry event) {
            this.type = TYPE_EVENT;
            this.event = event;
        }

        EventLogItem(Date date) {
            this.type = TYPE_DATE;
            this.headerDate = date;
        }

        static int readType(EventLogItem logItem) {
            return logItem.type;
        }

        EventLogEntry getEvent() {
            return event;
        }

        Date getHeaderDate() {
            return headerDate;
        }

        int getType() {
            return type;
        }
    }
}
