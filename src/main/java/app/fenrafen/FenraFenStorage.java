/*
 * Reads a lock task package list from settings in the "FenraFen" section. A "Count" value gives
 * the number of entries, and indexed "Package" keys hold the names. This is the same string as
 * FenraFenTask.featureName.
 */
package app.fenrafen;

import com.google.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FenraFenStorage extends SectionPayload {

    static final String featureName = "FenraFen";
    static final SettingsKey countKey = SettingsKey.of(featureName, "Count");
    static final SettingsKey packageKey = SettingsKey.of(featureName, "Package");

    @Inject
    public FenraFenStorage(SettingsStorage storage) {
        super(featureName, storage);
    }

    /**
     * Returns an array with all package names in this payload that should be
     * used during lock task mode.
     */
    public String[] getLockTaskPackages() {
        // A missing count reads as 0, which yields an empty array.
        int count = storage.getValue(countKey).getInteger().or(0);

        List<String> packages = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String pkg = storage.getValue(packageKey.withIndex(i)).getString().orNull();
            // Null or empty entries are skipped, so the result can be shorter than count. For
            // example, with count 3 and index 1 empty, the result is the names at index 0 and 2,
            // in that order.
            if (!StringUtils.isNullOrEmpty(pkg)) packages.add(pkg);
        }
        return packages.toArray(new String[packages.size()]);
    }
}
