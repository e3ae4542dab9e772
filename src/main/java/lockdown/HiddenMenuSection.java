/*
 * Reads one hidden menu entry from a settings section by index. The prefix and the name are looked
 * up under keys built from fixed stems plus the index, and missing values are read as empty. Both
 * are kept alongside the section they came from. The companion object holds no state.
 */
package lockdown;

import app.settings.SettingsSection;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HiddenMenuSection {
    public static final String PREFIX_KEY = "HdnPr";
    public static final String NAME_KEY = "HdnNm";
    public static final Companion Companion = new Companion(null);
    private final String hiddenName;
    private final String prefix;
    private final SettingsSection section;

    public HiddenMenuSection(SettingsSection settingsSection, int index) {
        this.section = settingsSection;

        // The key is the prefix plus the index, e.g. index=2 reads "HdnPr2". A missing value becomes
        // "".
        Object obj = settingsSection.getValue(PREFIX_KEY + index).getString().or("");
        this.prefix = (String) obj;

        // The name uses the same index as the prefix, so one instance always holds a matching
        // prefix and name pair.
        Object obj2 = settingsSection.getValue(NAME_KEY + index).getString().or("");
        this.hiddenName = (String) obj2;
    }

    public final String getHiddenName() {
        return this.hiddenName;
    }

    public final String getPrefix() {
        return this.prefix;
    }

    public final SettingsSection getSection() {
        return section;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
