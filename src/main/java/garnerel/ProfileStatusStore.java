package garnerel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.services.profile.data.DeviceProfileSummary;

/**
 * The device's profiles as the profile web service last listed them (written from its callers;
 * a singleton of {@code ProfileStatusModule}): the service client replaces the list, the profile
 * details save a summary whose status they changed (an install or removal asked for), by profile
 * id. Null entries of the service's list are dropped.
 */
public class ProfileStatusStore {
    private final List<DeviceProfileSummary> profiles = new ArrayList<>();

    public synchronized void updateProfiles(final List<? extends DeviceProfileSummary> summaries) {
        profiles.clear();
        if (summaries != null) {
            for (DeviceProfileSummary summary : summaries) {
                if (summary != null) {
                    profiles.add(summary);
                }
            }
        }
    }

    public synchronized List<DeviceProfileSummary> getProfiles() {
        return Collections.unmodifiableList(new ArrayList<>(profiles));
    }

    public List<DeviceProfileSummary> getProfileSummaries() {
        return getProfiles();
    }

    /** Replaces the stored summary of the same profile id, or adds the summary. */
    public synchronized void saveProfileSummary(final DeviceProfileSummary summary) {
        for (int i = 0; i < profiles.size(); i++) {
            final String id = profiles.get(i).profileId;
            if (id != null && id.equals(summary.profileId)) {
                profiles.set(i, summary);
                return;
            }
        }
        profiles.add(summary);
    }
}
