/*
 * Reads and writes web-clip data in settings storage across two sections. The main section holds
 * an indexed list, with a Count plus a Name, Url and Icon for each index, which loadMitaNoList
 * reads. The state section holds one encoded MitaNo per "id" key; saveWebClips writes it and
 * loadMitaNoSet reads it back. The static getters and the KEYS instance expose the section names
 * and keys to other code.
 */
package mitano;

import com.google.common.base.Optional;

import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import app.storage2.PathProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MitaNoSettingsStore {
    private static final Logger LOG = LoggerFactory.getLogger(MitaNoSettingsStore.class);

    private static final String SECTION_NAME = "Webclips";
    private static final String STATE_SECTION = "Webclips_State";
    private static final SettingsKey COUNT_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, "Count");
    private static final SettingsKey NAME_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, "Name");
    private static final SettingsKey URL_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, "Url");
    private static final SettingsKey ICON_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, "Icon");

    private SettingsStorage settingsStorage;
    private PathProvider environment;

    @Inject
    public MitaNoSettingsStore(SettingsStorage settingsStorage, PathProvider environment) {
        this.settingsStorage = settingsStorage;
        this.environment = environment;
    }

    public static String getStateSectionName() {
        return STATE_SECTION;
    }

    public static SettingsKey getCountKey() {
        return COUNT_KEY;
    }

    public static SettingsKey getIconKey() {
        return ICON_KEY;
    }

    public static SettingsKey getNameKey() {
        return NAME_KEY;
    }

    public static SettingsKey getUrlKey() {
        return URL_KEY;
    }

    public static String getSectionName() {
        return SECTION_NAME;
    }
    
    public void clearState() {
        settingsStorage.deleteSection(STATE_SECTION);
    }

    public void clearWebClips() {
        settingsStorage.deleteSection(SECTION_NAME);
    }

    public Set<MitaNo> loadMitaNoSet() {
        // Every value in the state section is parsed whatever its key, so any string stored there
        // is treated as an encoded clip.
        SettingsSection section = settingsStorage.getSection(STATE_SECTION);
        Iterable<StorageValue> mitanoIds = section.values();
        ArrayList<Optional<MitaNo>> clips = new ArrayList<>();
        for (StorageValue mitano : mitanoIds) {
            // A value with no string form becomes "", which splits into one part and so parses as
            // absent and drops out below.
            clips.add(MitaNo.parse(mitano.asString().or("")));
        }

        List<MitaNo> webclips = new ArrayList<>();
        for (Optional<MitaNo> mitano : clips) {
            if (mitano.isPresent()) {
                webclips.add(mitano.get());
            }
        }

        // LinkedHashSet keeps the storage iteration order and collapses clips that are equal in
        // all three fields.
        return new LinkedHashSet<>(webclips);
    }

    public List<MitaNo> loadMitaNoList() {
        List<MitaNo> list = new ArrayList<>();
        // A missing or non-integer Count reads as 0, and a zero or negative count yields an empty
        // list.
        final int count = settingsStorage.getValue(COUNT_KEY).asInteger().or(0);

        for (int index = 0; index < count; index++) {
            String name = settingsStorage.getValue(NAME_KEY.withIndex(index)).asString().orNull();
            String url = settingsStorage.getValue(URL_KEY.withIndex(index)).asString().orNull();

            // Name and URL are required. For example, with Count 3 and no Url at index 1, entries
            // 0 and 2 are returned and index 1 is only logged.
            if (name == null
                    || name.length() <= 0 || url == null || url.length() <= 0) {
                LOG.error("Skipping mitano {}, storage data is missing or corrupted", index);
                continue;
            }

            // The icon is optional and reads as "" when missing; tokens in the path are expanded
            // by the PathProvider before the path goes into the MitaNo.
            String iconPath = settingsStorage.getValue(ICON_KEY.withIndex(index)).asString().or("");
            String fullPath = environment.expandPathTokens(iconPath);
            list.add(new MitaNo(name, url, fullPath));
        }

        return list;
    }

    public void saveWebClips(final Set<? extends MitaNo> ids) {
        // Clearing first stops ids left over from a larger earlier set from surviving. Keys then
        // run from id 0 to n-1 in the set's iteration order.
        clearState();

        int index = 0;
        for (MitaNo clip : ids) {
            SettingsKey key = SettingsKey.of(STATE_SECTION, "id", index);
            settingsStorage.putValue(key, StorageValue.of(clip.encode()));
            index++;
        }
    }

    /**
     * Offers the same names and keys as instance methods, each one delegating to the static
     * getter. The private constructor leaves KEYS as the only instance.
     */
    public static final class MitaNoSettingsKeys {
        private MitaNoSettingsKeys() {
        }

        public String getStateSectionName() {
            return MitaNoSettingsStore.getStateSectionName();
        }

        public SettingsKey getCountKey() {
            return MitaNoSettingsStore.getCountKey();
        }

        public SettingsKey getIconKey() {
            return MitaNoSettingsStore.getIconKey();
        }

        public SettingsKey getNameKey() {
            return MitaNoSettingsStore.getNameKey();
        }

        public SettingsKey getUrlKey() {
            return MitaNoSettingsStore.getUrlKey();
        }

        public String getSectionName() {
            return MitaNoSettingsStore.getSectionName();
        }
    }

    public static final MitaNoSettingsKeys KEYS = new MitaNoSettingsKeys();
}
