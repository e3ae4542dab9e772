/*
 * Presents device profiles as a sectioned list for a BaseAdapter-backed view. setProfileSummaries
 * splits the input into mandatory and non-mandatory lists, each sorted by name ignoring case, and
 * every position calculation derives from those two list sizes. The non-mandatory section comes
 * first, headed at position 0, followed by the mandatory header and its items. A section with no
 * profiles gets no header at all. updateSummaries swaps the lists at once but posts the
 * invalidation through a Handler created on the constructing thread.
 */
package net.quaritor.mobicontrol.ui.profiles;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pipeline.EnumerationUtils;
import app.stream.FluentStream;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import app.function.Predicate2;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.services.profile.data.DeviceProfileSummary;

public class ProfileListAdapter extends BaseAdapter {
    /**
     * Compares names case-insensitively, so "alpha" sorts before "Beta".
     */
    private final static Comparator<DeviceProfileSummary> PROFILE_SORTER = (p1, p2) -> p1.name.compareToIgnoreCase(p2.name);

    private static final Predicate2<DeviceProfileSummary> MANDATORY_FILTER = (profileSummary) -> profileSummary.isMandatory;

    /**
     * Returned by getItem for header positions, so callers never get a profile object for a header
     * row.
     */
    private static final Object HEADER_SENTINEL = new Object();

    private final Context context;
    private final Handler handler;
    private int headerCount;
    private List<DeviceProfileSummary> garneRelProfiles;
    private List<DeviceProfileSummary> mandatoryProfiles;

    public ProfileListAdapter(Context ctx, Collection<DeviceProfileSummary> summaries) {
        context = ctx;
        handler = new Handler();
        setProfileSummaries(summaries);
    }

    private boolean isHeader(int position) {
        return isGarneRelHeader(position) || isMandatoryHeader(position);
    }

    private boolean isLastPosition(int position) {
        // A row is last in its section when it is the final row overall or the next row is a
        // header. Only such rows show their divider.
        return position == getCount() - 1 || isHeader(position + 1);
    }

    private boolean isMandatoryHeader(int position) {
        // The mandatory header follows all non-mandatory rows plus their header. With 2
        // non-mandatory profiles it sits at 3, and with none it sits at 0.
        int mandatorySectionHeaderIndex = garneRelProfiles.size() + (garneRelProfiles.isEmpty() ? 0 : 1);
        return !mandatoryProfiles.isEmpty() && mandatorySectionHeaderIndex == position;
    }

    private boolean isGarneRelHeader(int position) {
        return position == 0 && !garneRelProfiles.isEmpty();
    }

    private View makeHeader(int captionResourceId, View convertView) {
        HeaderHolder headerHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.profiles_list_header, null);
            convertView.setClickable(false);
            convertView.setFocusable(false);
            headerHolder = new HeaderHolder(convertView);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }
        headerHolder.apply(captionResourceId);
        return convertView;
    }

    private View makeProfileStatusItem(int position, View convertView) {
        ProfileSummaryHolder profileSummaryHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.profiles_list_item, null);
            profileSummaryHolder = new ProfileSummaryHolder(convertView);
            convertView.setTag(profileSummaryHolder);
        } else {
            profileSummaryHolder = (ProfileSummaryHolder) convertView.getTag();
        }
        DeviceProfileSummary deviceProfileSummary = (DeviceProfileSummary) getItem(position);
        profileSummaryHolder.apply(deviceProfileSummary, position);
        return convertView;
    }

    private void setProfileSummaries(Collection<DeviceProfileSummary> summaries) {
        mandatoryProfiles = FluentStream.from(summaries)
                .filter(MANDATORY_FILTER)
                .sorted(PROFILE_SORTER)
                .toList();

        garneRelProfiles = FluentStream.from(summaries)
                .filter(EnumerationUtils.not(MANDATORY_FILTER))
                .sorted(PROFILE_SORTER)
                .toList();

        // Counts one header per non-empty list. getItem subtracts it to map positions into the
        // mandatory list.
        headerCount = (mandatoryProfiles.isEmpty() ? 0 : 1) + (garneRelProfiles.isEmpty() ? 0 : 1);
    }

    @Override
    public int getCount() {
        int mandatoryCount = mandatoryProfiles.size();
        int selfServiceCount = garneRelProfiles.size();
        // Each non-empty list adds its items plus one header. For example, 2 non-mandatory and 3
        // mandatory give 2+1+3+1 = 7 rows.
        return mandatoryCount + (mandatoryCount == 0 ? 0 : 1) + selfServiceCount + (selfServiceCount == 0 ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        if (isHeader(position)) {
            return HEADER_SENTINEL;
        }

        int garneRelSize = garneRelProfiles.size();

        // Positions 1 to size map to non-mandatory items at index position-1. With 2 such
        // profiles, positions 1 and 2 give indexes 0 and 1.
        if (!garneRelProfiles.isEmpty() && position - 1 < garneRelSize) {
            return garneRelProfiles.get(position - 1);
        }

        // With 2 non-mandatory and 3 mandatory profiles, position 5 maps to 5-2-2 = index 1. With
        // no non-mandatory profiles, position 2 maps to 2-0-1 = index 1.
        return mandatoryProfiles.get(position - garneRelProfiles.size() - headerCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values from getItemViewType, so the list only recycles header views into
        // header rows and item views into item rows. The casts on getTag rely on this.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isGarneRelHeader(position)) {
            return makeHeader(R.string.self_serve_profiles_header, convertView);
        } else if (isMandatoryHeader(position)) {
            return makeHeader(R.string.mandatory_profiles_header, convertView);
        } else {
            return makeProfileStatusItem(position, convertView);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    public void updateSummaries(Collection<DeviceProfileSummary> summaries) {
        setProfileSummaries(summaries);
        // notifyDataSetInvalidated runs later on the handler's thread. Between the swap and that
        // call, the lists already hold the new data.
        handler.post(this::notifyDataSetInvalidated);
    }

    private static final class HeaderHolder {
        private final TextView caption;

        private HeaderHolder(View headerView) {
            caption = headerView.findViewById(R.id.profile_caption);
        }

        void apply(int captionId) {
            caption.setText(captionId);
        }
    }

    private final class ProfileSummaryHolder {
        private final TextView name;
        private final TextView status;
        private final View divider;

        private ProfileSummaryHolder(View rowView) {
            name = rowView.findViewById(R.id.profile_name);
            status = rowView.findViewById(R.id.profile_status);
            divider = rowView.findViewById(R.id.divider);
        }

        void apply(DeviceProfileSummary summary, int position) {
            name.setText(summary.name);
            status.setText(ProfileUtils.getTextForStatus(summary.status));
            // Status text and colour both come from ProfileUtils keyed on the same status, and the
            // colour is resolved through the adapter's context.
            status.setTextColor(context.getResources().getColor(ProfileUtils.getColorForStatus(summary.status)));
            divider.setVisibility(isLastPosition(position) ? View.VISIBLE : View.GONE);
        }
    }
}
