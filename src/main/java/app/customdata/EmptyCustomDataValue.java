package app.customdata;

import java.util.Objects;

/**
 * A custom data value as read from its source: the item's name and the text read (empty when the
 * source holds nothing for it).
 */
public class EmptyCustomDataValue implements CustomData {
    private final String name;
    private final String value;

    public EmptyCustomDataValue(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof EmptyCustomDataValue && Objects.equals(name, ((EmptyCustomDataValue) o).name)
                && Objects.equals(value, ((EmptyCustomDataValue) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
