package app.settings;

import app.util2.StringUtils;

/**
 * Wrapper for settings key.
 */
public class SettingsKey {
    /** Numeric group index when index is not assigned. */
    public static final int NO_INDEX = -1;

    /**
     * A key string holds at most a name and a group separated by one dot.
     */
    private static final int MAX_KEY_PARTS = 2;

    private final String name;
    private final String suffix;
    private final String group;
    private final int index;

    /** Directly uses parameter values to construct value. */
    SettingsKey(String name, String suffix, String group, int index) {
        this.name = name;
        this.suffix = suffix;
        this.group = group;
        this.index = index;
    }

    /** Extract settings key from passed key string. */
    public static SettingsKey parse(String key) {
        // The dot is escaped because split takes a regex; an unescaped '.' would match every
        // character.
        String[] split = key.split("\\.");
        if (split.length > MAX_KEY_PARTS) {
            throw new IllegalArgumentException("Passed key parameter is not valid key string.");
        }

        SettingsKey settingsKey;
        // 'color.ui' gives name 'color' and group 'ui'; no index is parsed, so 'color.ui2' keeps
        // group 'ui2'.
        if (split.length == MAX_KEY_PARTS) {
            settingsKey = SettingsKey.of(split[0], split[1]);
        } else {
            settingsKey = SettingsKey.of(split[0]);
        }

        return settingsKey;
    }

    /** Extract settings key from passed key as group member. */
    public static SettingsKey of(String name, String group, int index) {
        return new SettingsKey(name, null, group, index);
    }

    /** Extract settings key from passed key as group member. */
    public static SettingsKey of(String name, String group) {
        return new SettingsKey(name, null, group, NO_INDEX);
    }

    /** Extract settings key from passed key. */
    public static SettingsKey of(String name) {
        return new SettingsKey(name, null, null, NO_INDEX);
    }

    /** Key {@code key} of section {@code section}: formats as 'section.key'. */
    public static SettingsKey forSectionAndKey(String section, String key) {
        return of(section, key);
    }

    /** Same as {@link #forSectionAndKey(String, String)}. */
    public static SettingsKey create(String section, String key) {
        return of(section, key);
    }

    /** Key of a whole section. */
    public static SettingsKey forSection(String section) {
        return of(section);
    }

    /** Same as {@link #of(String, String, int)}. */
    public static SettingsKey ofIndexed(String section, String key, int index) {
        return of(section, key, index);
    }

    /** Creates a copy of the key with updated suffix. */
    public SettingsKey withSuffix(String newSuffix) {
        return new SettingsKey(name, newSuffix, group, index);
    }

    /** Creates a copy of the key with updated group. */
    public SettingsKey withGroup(String newGroup) {
        return new SettingsKey(name, suffix, newGroup, index);
    }

    /** Creates a copy of the key with updated index. */
    public SettingsKey withIndex(int newIndex) {
        return new SettingsKey(name, suffix, group, newIndex);
    }

    /**
     * Builds qualified settings key name string.
     *
     * @return the key string.
     */
    public String format() {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(name);

        // Name 'color', suffix 'dark', group 'ui' and index 2 format as 'color_dark.ui2'.
        if (!StringUtils.isNullOrEmpty(suffix)) {
            keyBuilder.append('_').append(suffix);
        }

        if (!StringUtils.isNullOrEmpty(group)) {
            keyBuilder.append('.').append(group);
        }

        // Index 0 is appended; only NO_INDEX or lower is left out.
        if (index > NO_INDEX) {
            keyBuilder.append(index);
        }

        return keyBuilder.toString();
    }

    @Override
    public String toString() {
        return format();
    }

    /**
     * Returns name of the group including index if it was set.
     *
     * @return formatted group name.
     */
    public String getIndexedGroup() {
        // Group 'ui' with index 3 gives 'ui3'; without an index the group is returned unchanged.
        String target = group;
        if (index > NO_INDEX) {
            target += index;
        }

        return target;
    }

    public String getGroup() {
        return group;
    }

    /** Key within the section, the part after the dot; same as {@link #getGroup()}. */
    public String getKey() {
        return group;
    }

    /** Same as {@link #withGroup(String)}: the key within this section. */
    public SettingsKey withKey(String newKey) {
        return withGroup(newKey);
    }

    public String getName() {
        return name;
    }

    /**
     * Tests objects for equality
     *
     * @param o another object
     * @return {@code true} in case objects are equivalent.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SettingsKey that = (SettingsKey) o;

        if (index != that.index) {
            return false;
        }

        if (group != null ? !group.equals(that.group) : that.group != null) {
            return false;
        }

        if (!name.equals(that.name)) {
            return false;
        }

        // A null suffix and an empty suffix compare equal.
        return StringUtils.nullToEmpty(suffix).equals(StringUtils.nullToEmpty(that.suffix));
    }

    /**
     * Calculate hash code of the instance.
     *
     * @return the hash.
     */
    @Override
    public int hashCode() {
        // name must be non-null, because equals and hashCode both dereference it.
        int result = name.hashCode();
        result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
        result = 31 * result + (group != null ? group.hashCode() : 0);
        result = 31 * result + index;
        return result;
    }
}
