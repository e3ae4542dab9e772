/*
 * Reads FRP settings from the "FRP" section of settings storage, with one instance per injector.
 * Account ids sit under numbered keys whose count is kept in a separate entry, and a flag marks
 * FRP as disabled; PelmeRixReporter reads both when applying.
 */
package pelmerix;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.util2.StringUtils;

import java.util.HashSet;
import java.util.Set;

import app.settings.SectionPayload;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;

@Singleton
public class FrpStorage extends SectionPayload {
    private static final String STORAGE_KEY = "FRP";

    private static final String COUNT_KEY = "Count";
    private static final String ACCOUNT_ID_KEY = "GoogleAccountId";
    private static final String DISABLED_KEY = "Disabled";

    @Inject
    public FrpStorage(SettingsStorage settingsStorage) {
        super(STORAGE_KEY, settingsStorage);
    }

    /**
     * Reads Count, then GoogleAccountId0 through GoogleAccountId(Count-1), skipping empty values.
     * For example, Count 2 with values "a" and "" yields {"a"}. A missing count means 0 and an
     * empty set, and repeated ids collapse into one entry.
     */
    Set<String> getAccountIds() {
        final Set<String> ids = new HashSet<>();
        final SettingsSection settingsSection = storage.getSection(STORAGE_KEY);
        final int count = settingsSection.getEntry(COUNT_KEY).getInteger().or(0);
        for (int i = 0; i < count; i++) {
            String accountId = settingsSection.getEntry(ACCOUNT_ID_KEY + i).getString().or("");
            if (StringUtils.isNotEmpty(accountId)) {
                ids.add(accountId);
            }
        }
        return ids;
    }

    boolean isDisabled() {
        final SettingsSection settingsSection = storage.getSection(STORAGE_KEY);
        return settingsSection.getEntry(DISABLED_KEY).getBoolean().or(Boolean.FALSE);
    }
}
