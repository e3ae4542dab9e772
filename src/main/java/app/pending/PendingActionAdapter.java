/*
 * Backs an Android list of the pending actions held by PendingActionManager. reload fetches every
 * stored action, sorts them by priority and records the index of the first blocking action. Rows
 * up to and including that index are enabled and drawn in dark colors; later rows are disabled and
 * drawn in light gray. Rows reuse recycled views through a ViewHolder kept in the view tag.
 * refresh reruns reload but does not call notifyDataSetChanged, so callers need to notify the list
 * themselves.
 */
package app.pending;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.core.R;

public class PendingActionAdapter extends BaseAdapter {
    private final Context context;
    private final PendingActionManager actionManager;
    private List<PendingAction> actions;
    private int lastEnabledPosition;
    private LayoutInflater inflater;

    public PendingActionAdapter(Context context, PendingActionManager pendingActions) {
        this.context = context;
        this.actionManager = pendingActions;
        reload();
    }

    /**
     * Returns the index of the first blocking action. When no action blocks, it returns size + 1,
     * which leaves every row enabled under the <= test in isEnabled: for three actions it returns
     * 4, so positions 0 to 2 are enabled.
     */
    private static int findFirstBlockingIndex(List<PendingAction> actions) {
        for (int i = 0, ln = actions.size(); i < ln; i++) {
            final PendingAction action = actions.get(i);

            if (action.getType().isBlocking()) {
                return i;
            }
        }

        return actions.size() + 1;
    }

    private void reload() {
        this.actions = actionManager.getAllActions2();
        // Sorts the list returned by the manager in place, by priority through
        // PendingAction.compareTo.
        Collections.sort(actions);
        // Example: with the sorted types [normal, blocking, normal] the index is 1, so positions 0
        // and 1 are enabled and position 2 is disabled.
        lastEnabledPosition = findFirstBlockingIndex(actions);

        // The inflater is fetched again on every reload; getView needs it for new rows.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public PendingAction getItem(int position) {
        return actions.get(position);
    }

    public void refresh() {
        reload();
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when a reload reorders the actions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Only a new row is inflated and has its two text views cached; a recycled row reads its
        // holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_row_layout, parent, false);
            holder = new ViewHolder();
            holder.setTitleView((TextView) convertView.findViewById(R.id.action_name));
            holder.setDescriptionView((TextView) convertView.findViewById(R.id.action_desc));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PendingAction action = actions.get(position);
        holder.getTitleView().setText(action.getTitle());
        holder.getDescriptionView().setText(action.getDescription());

        // Both colors are set on both branches, because a recycled row may still carry the colors
        // of its earlier state.
        if (isEnabled(position)) {
            holder.getTitleView().setTextColor(ContextCompat.getColor(context, R.color.primary_black_gradient_10));
            holder.getDescriptionView().setTextColor(ContextCompat.getColor(context, R.color.primary_black_gradient_7));
        } else {
            holder.getTitleView().setTextColor(ContextCompat.getColor(context, R.color.light_gray));
            holder.getDescriptionView().setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The blocking action itself stays enabled; only the rows after it are disabled.
        return position <= lastEnabledPosition;
    }

    static final class ViewHolder {
        private TextView titleView;
        private TextView descriptionView;

        public TextView getDescriptionView() {
            return descriptionView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setDescriptionView(TextView descriptionView) {
            this.descriptionView = descriptionView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }
    }
}
