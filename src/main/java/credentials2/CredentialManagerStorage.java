/*
 * Reads and clears the CredentialManagement settings section, which holds a comma-separated
 * package list under Apps and an integer policy code under Type. The controller checks
 * isSectionEmpty to choose between applying and revoking, then reads the type and the packages,
 * and calls clearSettings when it wipes. The keys are exposed both through static getters and
 * through a companion instance.
 */
package credentials2;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;

import credentials2.CredentialManagerStorage.CredentialManagerStorageKeys.PolicyType;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class CredentialManagerStorage extends SectionPayload {
    private static final String SECTION = "CredentialManagement";
    private static final String APPS_KEY = "Apps";
    private static final String TYPE_KEY = "Type";
    /**
     * Matches no case in getPolicyType, so a missing type becomes UNSUPPORTED.
     */
    private static final int NO_POLICY_TYPE = -1;
    private static final String EMPTY = "";
    private final SettingsStorage settingsStorage;
    private static final SettingsKey APPS_SETTING = SettingsKey.of("CredentialManagement", APPS_KEY);
    private static final SettingsKey TYPE_SETTING = SettingsKey.of("CredentialManagement", TYPE_KEY);

    @Inject
    public CredentialManagerStorage(SettingsStorage settingsStorage) {
        super(SECTION, settingsStorage);

        this.settingsStorage = settingsStorage;
    }

    public final Set<String> getAllowedPackages() {
        // A missing setting yields an empty string, which produces an empty set.
        String value = this.settingsStorage.getSetting(APPS_SETTING).asString().or("");
        // Split on commas without a limit; for example, "a,,b," gives "a", "", "b", "", and the
        // empty entries are dropped below, leaving {a, b}.
        List<String> parts = StringsKt.split(value, new String[]{","}, false, 0);
        Collection<String> packages = new ArrayList<>();
        for (String part : parts) {
            if (part.length() > 0) {
                packages.add(part);
            }
        }
        // Converting to a set removes duplicates, so "a,a" gives {a}; Kotlin's toSet keeps
        // first-seen order.
        return CollectionsKt.toSet(packages);
    }

    public final CredentialManagerStorageKeys.PolicyType getPolicyType() {
        Integer value = this.settingsStorage.getSetting(TYPE_SETTING).asInteger().or(NO_POLICY_TYPE);
        // Codes 1, 2 and 3 line up with the type codes CredentialManagerControlManager passes to
        // PackagePolicy; any other value, such as 4, becomes UNSUPPORTED.
        switch (value) {
            case 1:
                return PolicyType.BLOCKLIST;
            case 2:
                return PolicyType.ALLOW_WITH_SYSTEM_LIST;
            case 3:
                return PolicyType.ALLOWLIST;
            default:
                return PolicyType.UNSUPPORTED;
        }
    }

    public final boolean isSectionEmpty() {
        SettingsSection section = this.settingsStorage.getSection(SECTION);
        Collection keys = section.getKeys();
        // Null keys count as empty, which makes the controller revoke.
        return keys == null || keys.isEmpty();
    }

    public final void clearSettings() {
        this.settingsStorage.clearSection(SECTION);
    }

    /**
     * The instance getters return the same keys as the static getters below.
     */
    public static final class CredentialManagerStorageKeys {
        private CredentialManagerStorageKeys() {
        }

        public final SettingsKey getApps() {
            return CredentialManagerStorage.APPS_SETTING;
        }

        public final SettingsKey getType() {
            return CredentialManagerStorage.TYPE_SETTING;
        }

        public enum PolicyType {
            UNSUPPORTED,
            BLOCKLIST,
            ALLOW_WITH_SYSTEM_LIST,
            ALLOWLIST
        }
    }

    public static SettingsKey getAppsKey() {
        return APPS_SETTING;
    }

    public static SettingsKey getTypeKey() {
        return TYPE_SETTING;
    }

    /** @noinspection unused */
    public static final CredentialManagerStorageKeys companion = new CredentialManagerStorageKeys();
}
