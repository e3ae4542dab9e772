/*
 * RecyclerView adapter over a local, ordered list of notifications. Every read and write of that
 * list happens while holding the list's own monitor. replaceAll swaps the contents without telling
 * the RecyclerView. upsert and removeById change single entries and fire the matching notify call,
 * placing entries in the order of a full list supplied by the caller. Rows are bound through
 * NotificationViewHolder, and a PAYLOAD_UPDATE payload refreshes only the elapsed-time label. The
 * dismissible-key queries report which entries can be cleared.
 */
package net.quaritor.mobicontrol.lockdown.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.notification.SotiStatusBarNotification;
import app.notification.NotificationStore;

import java.util.ArrayList;
import java.util.List;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.core.R;

/**
 * Adapter for recycler view
 */
class NotificationListAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    /**
     * Payload that limits a partial bind to the elapsed time. It is matched with equals, so a
     * boxed Integer 1 matches.
     */
    public static final int PAYLOAD_UPDATE = 1;

    /**
     * Both dependencies are handed unchanged to every view holder this adapter creates.
     */
    private final PathProvider host;
    private final NotificationStore actions;
    /**
     * List order is display order. Access it only inside synchronized(items).
     */
    private final List<SotiStatusBarNotification> items = new ArrayList<>();

    NotificationListAdapter(PathProvider host, NotificationStore actions) {
        this.host = host;
        this.actions = actions;
    }

    /**
     * These three wrappers are called while the lock on items is held, so each notification fires
     * in the same step as its list change.
     */
    void itemChanged(int pos) {
        notifyItemChanged(pos);
    }

    void itemInserted(int pos) {
        notifyItemInserted(pos);
    }

    void itemRemoved(int position) {
        notifyItemRemoved(position);
    }

    /**
     * Walks from last to first, so the keys come out in reverse display order. For example, [A
     * clearable, B not, C clearable] gives {C, A}. An empty list gives an empty array.
     */
    String[] getDismissibleKeys() {
        synchronized (items) {
            final List<String> result = new ArrayList<>();
            for (int i = items.size() - 1; i >= 0 ; i--) {
                if (items.get(i).isClearable()) {
                    result.add(items.get(i).getKey());
                }
            }
            return result.toArray(new String[result.size()]);
        }
    }

    /**
     * @param  pos the index in the list
     * @return the item at that index, or null if the index is out of range
     */
    SotiStatusBarNotification getItem(int pos) {
        synchronized (items) {
            if (pos >= items.size() || pos < 0) {
                return  null;
            }

            return items.get(pos);
        }
    }

    @Override
    public int getItemCount() {
        synchronized (items) {
            return items.size();
        }
    }

    /**
     * Returns true at the first clearable entry and false for an empty list.
     */
    boolean hasDismissible() {
        synchronized (items) {
            for (SotiStatusBarNotification item : items) {
                if (item.isClearable()) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder viewHolder, int position) {
        final SotiStatusBarNotification item = getItem(position);
        // An out-of-range position yields null, and the holder then keeps whatever it was last
        // bound to.
        if (item == null) {
            return;
        }

        viewHolder.bind(item);
        viewHolder.bindClickListener(item);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder viewHolder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // With no payloads, the RecyclerView base implementation falls through to the
            // two-argument full bind.
            super.onBindViewHolder(viewHolder, position, payloads);
        } else {
            final SotiStatusBarNotification item = getItem(position);
            if (item != null) {
                // Payloads are handled one by one. PAYLOAD_UPDATE redraws only the time, while any
                // other payload causes a full bind, once per such payload.
                for (Object payload : payloads) {
                    if (payload.equals(PAYLOAD_UPDATE)) {
                        viewHolder.bindUpdate(item);
                    } else {
                        onBindViewHolder(viewHolder, position);
                    }
                }
            }
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final Context context = viewGroup.getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the row itself.
        final View inflate = layoutInflater.inflate(R.layout.notification_list_item, viewGroup, false);

        return new NotificationViewHolder(host, actions, inflate);
    }

    /**
     * Removes the first entry whose key equals id and notifies its position. If no entry matches,
     * it returns false and sends no notification.
     */
    boolean removeById(String id) {
        synchronized (items) {
            int idx = -1;
            if ((idx = indexOfId(id)) >= 0) {
                items.remove(idx);
                itemRemoved(idx);
                return true;
            }
            return false;
        }
    }

    /**
     * No notify method is called here. The argument's elements are copied into the adapter's own
     * list, so later changes to the argument list do not reach it.
     */
    void replaceAll(List<SotiStatusBarNotification> statusBarNotifications) {
        synchronized (items) {
            items.clear();
            items.addAll(statusBarNotifications);
        }
    }

    /**
     * Finds the nearest entry before insertIndex in the full list that is also in the local list,
     * and returns the slot after it. It returns 0 if there is none, or if insertIndex is 0 or -1
     * (for -1 the loop never runs).
     */
    private int findInsertIndex(List<SotiStatusBarNotification> allStatusBarNotifications, int insertIndex) {
        if (insertIndex == 0) {
            return 0;
        }

        // For example, with full [A,B,C,D] and local [A,D], inserting C (full index 2) checks B
        // (absent), then A at local 0, and returns 1, giving [A,C,D].
        for (int i = insertIndex - 1; i >= 0; i--) {
            final SotiStatusBarNotification notification = allStatusBarNotifications.get(i);
            int idxOfExisting;
            if ((idxOfExisting = indexOfId(notification.getKey())) >= 0) {
                return idxOfExisting + 1;
            }
        }
        return 0;
    }

    /**
     * Updates the item in place, or moves it to the position that follows its predecessor in the full list.
     * @param   item the notification to insert or update
     * @param   allStatusBarNotifications  all the notifications
     */
    void upsert(SotiStatusBarNotification item, List<SotiStatusBarNotification> allStatusBarNotifications) {
        synchronized (items) {
            int idxOfExisting;

            // Relies on SotiStatusBarNotification.equals; -1 if the item is not in the full list.
            int absIdxOfItem = allStatusBarNotifications.indexOf(item);

            // check if already there
            if ((idxOfExisting = indexOfId(item.getKey())) == absIdxOfItem && idxOfExisting >= 0) {
                // Here the local index equals the full-list index, so the entry is replaced in
                // place and a change is sent instead of a remove and insert.
                items.set(absIdxOfItem, item);
                itemChanged(absIdxOfItem);
                return;
            }

            // The old copy is removed before the insert index is computed, so the index is valid
            // for the shortened list. For example, local [A,B,C] with full [A,C,B] and B upserted:
            // remove gives [A,C], C is found at 1, and B goes to 2. An item missing from the full
            // list (index -1) is inserted at 0.
            if (idxOfExisting >= 0) {
                items.remove(idxOfExisting);
                itemRemoved(idxOfExisting);
            }

            int insertAt = findInsertIndex(allStatusBarNotifications, absIdxOfItem);
            items.add(insertAt, item);
            itemInserted(insertAt);
        }
    }

    /**
     * Linear scan comparing keys with equals. Java monitors are reentrant, so calling this from
     * the other synchronized methods does not block.
     */
    private int indexOfId(String id) {
        synchronized (items) {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                if (items.get(i).getKey().equals(id)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
