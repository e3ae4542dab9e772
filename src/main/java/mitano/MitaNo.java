/*
 * Holds a name, a URL and an icon path, with a pipe-separated text form: parse turns that text
 * into an Optional MitaNo and encode writes it back. Equals and hashCode both use all three
 * fields. MitaNoSettingsStore uses this to keep instances in sets, and MitaNoShortcutManager uses
 * it to derive shortcut ids.
 */
package mitano;

import com.google.common.base.Optional;

import java.util.regex.Pattern;

public class MitaNo {
    private static final String SEPARATOR = "|";
    /**
     * The separator is escaped because a bare | in a regex is an alternation of two empty
     * patterns, which would split between every character.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\" + SEPARATOR);
    private static final int FIELD_COUNT = 2;

    private final String name;
    private final String url;
    private final String iconPath;

    MitaNo(String name, String url, String iconPath) {
        this.name = name;
        this.url = url;
        this.iconPath = iconPath;
    }

    /**
     * Splits an encoded mitano definition into its parts.
     *
     * @param value { name, url, icon_path }
     * @return mitano
     */
    public static Optional<MitaNo> parse(String value) {
        String[] parts = SEPARATOR_PATTERN.split(value);
        if (parts.length < FIELD_COUNT) {
            return Optional.absent();
        }

        String name = parts[0];
        String url = parts[1];
        String iconPath = "";
        // Parts after the third are ignored, so "a|b|c|d" keeps c as the icon path.
        if (parts.length > FIELD_COUNT) {
            iconPath = parts[FIELD_COUNT];
        }

        return Optional.of(new MitaNo(name, url, iconPath));
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String encode() {
        return name + SEPARATOR + url + SEPARATOR + iconPath;
    }

    @Override
    public int hashCode() {
        // The hash also serves as the shortcut id in MitaNoShortcutManager, so changing this
        // formula changes the ids of shortcuts built afterwards.
        int hash = name != null ? name.hashCode() : 0;
        hash = 31 * hash + (url != null ? url.hashCode() : 0);
        return 31 * hash + (iconPath != null ? iconPath.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // Comparing getClass means an instance of a subclass never equals a MitaNo.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        MitaNo otherClip = (MitaNo) other;

        if (iconPath != null ? !iconPath.equals(otherClip.iconPath) : otherClip.iconPath != null) {
            return false;
        }

        if (name != null ? !name.equals(otherClip.name) : otherClip.name != null) {
            return false;
        }

        if (url != null ? !url.equals(otherClip.url) : otherClip.url != null) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "MitaNo{"
            + "name='" + name + '\''
            + ", url='" + url + '\''
            + ", iconPath='" + iconPath + '\''
            + '}';
    }
}
