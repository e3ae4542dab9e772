/*
 * ListView adapter that shows the KickoffPresenter's apply entries, one row per entry. getView
 * inflates or reuses a row layout, finds or creates an ApplyRowView for the position, and binds
 * the entry to it with the feature-title map and string retriever. refresh replaces the list with
 * a fresh copy of the presenter's entries and notifies the list view. findApplyingPosition tells
 * the screen which row is being applied.
 */
package ui.applystatus;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import enrollment2.LayoutIds;
import enrollment2.ThemeIds;

import com.google.common.base.Optional;

import strings.StringKey;
import strings.StringRetriever;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.enrollment4.ConfigurationItemType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplyListAdapter extends BaseAdapter {
    private static final Logger LOG;
    private final Context context;
    private final KickoffPresenter controller;
    private final Map<ConfigurationItemType, StringKey> featureViews;
    private final StringRetriever renderer;
    private int selectedPosition;
    private List<ApplyEntry> items;

    public ApplyListAdapter(Context context, KickoffPresenter controller, Map<ConfigurationItemType, StringKey> featureViews, StringRetriever renderer) {
        this.context = context;
        this.controller = controller;
        this.featureViews = featureViews;
        // Holds the list returned by getItems as it is; reloadData later swaps in a snapshot copy,
        // after which presenter changes show only on the next refresh.
        this.items = controller.getItems();
        this.renderer = renderer;
    }

    private static String resultMessageOf(ApplyEntry $this$resultMessage) {
        return $this$resultMessage.getResultMessage();
    }

    private static String subtitleOf(ApplyEntry $this$subtitle) {
        return $this$subtitle.getSubtitle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A themed inflater makes the fullscreen theme apply to the row's views; attachToRoot
            // is false because the ListView adds the view itself.
            convertView = LayoutInflater.from(this.context)
                    .cloneInContext(new ContextThemeWrapper(this.context, ThemeIds.themeFullscreen))
                    .inflate(LayoutIds.layoutActivity, parent, false);
        }
        convertView.setClickable(false);
        ApplyRowView rowView = this.holderFor(position, convertView);
        ApplyEntry entry = this.items.get(position);
        rowView.bind(entry, ApplyListAdapter.resultMessageOf(entry), ApplyListAdapter.subtitleOf(entry), this.renderer, this.featureViews);
        return convertView;
    }

    // Row views are cached per position in the tag of the recycled view.
    private ApplyRowView holderFor(int position, View convertView) {
        ApplyRowView applyRowView;
        // The tag map is keyed by position, so one recycled view can hold several row views: a
        // view used first for position 0 and later for 7 keeps two entries, both wrapping this
        // same view.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            convertView.setTag(holder);
        }
        Optional optional = holder.getView2(position);
        if (!optional.isPresent()) {
            applyRowView = new ApplyRowView(this.context, this.controller, convertView);
            optional = Optional.of(applyRowView);
            holder.putView(position, applyRowView);
        }
        applyRowView = (ApplyRowView) optional.get();
        return applyRowView;
    }

    private void reloadData() {
        LOG.debug("updateData");
        this.items = new ArrayList<>(this.controller.getItems());
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public ApplyEntry getItem(int position) {
        return this.items.get(position);
    }

    // Returns the last applying position; keeps the previous one when nothing is applying.
    public int findApplyingPosition() {
        // With statuses IDLE, APPLYING, APPLYING the loop ends on 2; with none applying it returns
        // the earlier value, which starts at 0.
        for (int i = 0; i < this.items.size(); ++i) {
            if (ApplyStatus.APPLYING == this.items.get(i).getStatus()) {
                this.selectedPosition = i;
            }
        }
        return this.selectedPosition;
    }

    public void refresh() {
        LOG.debug("refresh");
        this.reloadData();
        // Called after the swap so getCount and getView run again against the new snapshot.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    private static class ViewHolder {
        private final Map<Integer, ApplyRowView> viewsByPosition = new ConcurrentHashMap<>();

        public Optional<ApplyRowView> getView2(Integer position) {
            return Optional.fromNullable(this.viewsByPosition.get(position));
        }

        public void putView(Integer position, ApplyRowView view) {
            this.viewsByPosition.put(position, view);
        }
    }

    static {
        LOG = LoggerFactory.getLogger(ApplyListAdapter.class);
    }
}
