/*
 * Builds the "Info" snapshot entry from agent settings and connection identifiers. getValue packs
 * the method code, UUID, site name, customer id, enrollment id and time sync id into an InfoData.
 * add writes these into a nested KeyValueStore, together with the non-empty keys of the "Comm" and
 * "Info" settings sections, the build serial number and the default time zone. That store is then
 * written as one colon-formatted string under getName(). Because isNeededForPartialSnapshot is
 * true, GenericSnapshot writes this entry into every partial snapshot instead of diffing it.
 */
package device.snapshot;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import app.accounts.ConnectionSettings;
import app.inject.MethodCode;
import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.util2.BuildInformation;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

/**
 * Snapshot item with agent and server related information.
 */
public class AgentInfoItem extends SnapshotItem implements NamedValueProvider<AgentInfoItem.InfoData> {
    /**
     * Keys never copied from the "Comm" section; the static block below fills it once at class
     * load.
     */
    private static final List<String> excludedKeys = new ArrayList<>();

    static {
        excludedKeys.add("SignKey");
    }

    private final SettingsStorage dataSource;
    private final int methodCode;
    private final BuildInformation buildInfo;
    private final ConnectionSettings infoSource;

    @Inject
    AgentInfoItem(SettingsStorage dataSource, @MethodCode int methodCode, BuildInformation buildInfo,
                  ConnectionSettings infoSource) {
        this.dataSource = dataSource;
        this.methodCode = methodCode;
        this.buildInfo = buildInfo;
        this.infoSource = infoSource;
    }

    /**
     * Copies every non-empty entry of the named section, with no exclusions.
     */
    private void addSection(KeyValueStore store, String sectionName) {
        addSectionExcluding(store, sectionName, Collections.emptyList());
    }

    /**
     * Looks keys up with List.contains, so each key costs a linear scan of the excluded list,
     * which is cheap for a list of one key.
     */
    private void addSectionExcluding(KeyValueStore store, String sectionName, List<String> excluded) {
        SettingsSection section = dataSource.getSection(sectionName);
        for (String key : section.getKeys()) {
            if (excluded.contains(key)) {
                continue;
            }
            // An absent value becomes "", so the single emptiness check below drops both absent
            // and empty values and no key is ever written blank.
            String value = section.getEntry(key).getOptionalValue().or("");
            if (!StringUtils.isEmpty(value)) {
                store.putString(key, value);
            }
        }
    }

    @Override
    public void add(KeyValueStore items) {
        // Entries are gathered in their own store so the whole block becomes a single value under
        // "Info" rather than many top-level keys.
        KeyValueStore infoItems = new KeyValueStore();
        // With this class's getValue the Optional is always present, so the block below always
        // runs.
        Optional<InfoData> value = getValue();
        if (value.isPresent()) {
            final InfoData data = value.get();
            infoItems.putString("Method", data.getMethod());
            // "Comm" is copied minus excludedKeys, then "Info" in full, then the fixed keys below.
            addSectionExcluding(infoItems, "Comm", excludedKeys);
            addSection(infoItems, "Info");
            // Enrollment id, site name and time sync id are added only when non-empty. UUID and
            // CustID are written unconditionally, and CustID is "" when its setting is absent.
            if (!StringUtils.isEmpty(data.getEnrollmentId())) {
                infoItems.putString("EnrollmentID", data.getEnrollmentId());
            }
            infoItems.putString("BuildVersion", buildInfo.getSerialNumber());
            if (!StringUtils.isEmpty(data.getSiteName())) {
                infoItems.putString("SiteName", data.getSiteName());
            }
            infoItems.putString("UUID", data.getUuid());
            infoItems.putString("CustID", data.getCustId());
            final String timeSyncId = data.getTimeSyncId();
            if (!StringUtils.isEmpty(timeSyncId)) {
                infoItems.putString("TimeSyncID", timeSyncId);
            }
            // Uses the JVM default time zone id, for example "Europe/Berlin", and skips it only
            // when the id is empty.
            final String id = TimeZone.getDefault().getID();
            if (!StringUtils.isEmpty(id)) {
                infoItems.putString("TimeZone", id);
            }
        }
        // Written even when nothing was collected, so GenericSnapshot.getItems never marks this
        // item as not_available.
        items.putString(getName(), infoItems.toColonString());
    }

    @Override
    public String getName() {
        return "Info";
    }

    @Override
    public Optional<InfoData> getValue() {
        // Builds a fresh InfoData on each call, with the method code in decimal (5 becomes "5").
        // Absent site name and enrollment id become null, while absent CustID and TimeSyncID
        // settings become "".
        return Optional
            .<InfoData>of(new InfoData(String.valueOf(methodCode), infoSource.getUuid(),
                infoSource.getSiteName().orNull(),
                dataSource.getSetting(SettingsKey.of("Info", "CustID")).getOptionalValue().or(""),
                infoSource.getEnrollmentId().orNull(),
                dataSource.getSetting(SettingsKey.of("Info", "TimeSyncID")).getOptionalValue().or("")));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    /**
     * Immutable holder whose SerializedName annotations give Gson the same key names that add
     * writes, such as "UUID" and "CustID".
     */
    public static final class InfoData {
        @SerializedName("Method")
        private final String method;
        @SerializedName("UUID")
        private final String uuid;
        @SerializedName("SiteName")
        private final String siteName;
        @SerializedName("CustID")
        private final String custId;
        @SerializedName("EnrollmentID")
        private final String enrollmentId;
        @SerializedName("TimeSyncID")
        private final String timeSyncId;

        InfoData(String method, String uuid, String siteName, String custId, String enrollmentId, String timeSyncId) {
            this.method = method;
            this.uuid = uuid;
            this.siteName = siteName;
            this.custId = custId;
            this.enrollmentId = enrollmentId;
            this.timeSyncId = timeSyncId;
        }

        public String getUuid() {
            return uuid;
        }

        public String getCustId() {
            return custId;
        }

        public String getEnrollmentId() {
            return enrollmentId;
        }

        public String getMethod() {
            return method;
        }

        public String getSiteName() {
            return siteName;
        }

        /**
         * Compares all six fields null-safely with Guava's Objects.equal; the exact class check
         * means only InfoData instances can be equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            InfoData infoData = (InfoData)o;
            return Objects.equal(method, infoData.method) &&
                Objects.equal(uuid, infoData.uuid) &&
                Objects.equal(siteName, infoData.siteName) &&
                Objects.equal(custId, infoData.custId) &&
                Objects.equal(enrollmentId, infoData.enrollmentId) &&
                Objects.equal(timeSyncId, infoData.timeSyncId);
        }

        public String getTimeSyncId() {
            return timeSyncId;
        }

        @Override
        public int hashCode() {
            // Hashes the same six fields that equals compares, keeping the two consistent.
            return Objects.hashCode(method, uuid, siteName, custId, enrollmentId, timeSyncId);
        }
    }
}
