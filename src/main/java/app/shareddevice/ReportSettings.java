/*
 * Persists per-section report state in SettingsStorage: serialized report parameters, a
 * pending-report flag and a logged-in user count, each under a key scoped by the section name.
 */
package app.shareddevice;

import com.google.common.base.Optional;

import javax.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;

public class ReportSettings extends SectionPayload {
    private final SettingsKey reportParamsKey;
    private final SettingsKey sendReportKey;
    private final SettingsKey userLoggedInKey;

    @Inject
    public ReportSettings(
            String sectionName,
            SettingsStorage storage) {
        super(sectionName, storage);

        SettingsKey reportParams = SettingsKey.of(sectionName, "ReportParams");
        this.reportParamsKey = reportParams;
        SettingsKey sendReport = SettingsKey.of(sectionName, "SendReport");
        this.sendReportKey = sendReport;
        SettingsKey userLoggedIn = SettingsKey.of(sectionName, "UserLoggedIn");
        this.userLoggedInKey = userLoggedIn;
    }


    /**
     * A null argument deletes the stored parameters instead of writing a value, and
     * getReportParams then reads them back as null.
     */
    public void setReportParams(KeyValueStore settings) {
        if (settings != null) {
            storage.setValue(reportParamsKey, StorageValue.of(settings.serialize()));
        } else {
            storage.deleteKey(reportParamsKey);
        }
    }

    public void setSendReport(boolean sendReport) {
        storage.setValue(sendReportKey, StorageValue.of(sendReport));
    }

    public void setLoggedInCount(int count) {
        storage.setValue(userLoggedInKey, StorageValue.of(count));
    }

    @Override
    public boolean isNotEmpty() {
        // Whether the payload counts as non-empty depends on a PayloadTypeId value in the section,
        // not on any of the keys handled in this class.
        StorageValue value = getValue("PayloadTypeId");
        return !value.isNull();
    }

    public KeyValueStore getReportParams() {
        Optional<String> optional = storage.getValue(reportParamsKey).asString();
        // A missing value maps to null, and a present string is rebuilt into a KeyValueStore.
        return optional.transform(payload -> new KeyValueStore(payload)).orNull();
    }

    public boolean getSendReport() {
        // An unset flag reads as false, so no report is pending by default.
        Object value = storage.getValue(sendReportKey).asBoolean().or(false);
        return (Boolean) value;
    }

    public int getLoggedInCount() {
        // An unset count reads as 0.
        Object value = storage.getValue(userLoggedInKey).asInteger().or(0);
        return ((Number) value).intValue();
    }
}
