/*
 * Holds a named restriction with an ordered list of selected strings and writes it into a typed
 * store as a string array under the restriction's name. The list is copied on construction, so
 * later changes to the caller's list do not affect this object.
 */
package app.catalog;

import app.uri.TypedStore;
import java.util.ArrayList;
import java.util.List;

public class MultiselectRestriction extends BaseRestriction {
    public static final String TYPE_NAME = "MultiselectRestrictionValue";
    private final List<String> values;

    public MultiselectRestriction(String name, final List<String> values) {
        super(name);
        this.values = new ArrayList<>(values);
    }

    @Override
    public void applyTo(final TypedStore dataStore) {
        dataStore.putStringArray(getName(), values.toArray(new String[values.size()]));
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        if (!super.equals(other)) {
            return false;
        }

        // Equality needs the same runtime class, equal base fields, and the same values in the
        // same order.
        final MultiselectRestriction restriction = (MultiselectRestriction) other;

        return values.equals(restriction.values);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + values.hashCode();
    }
}
