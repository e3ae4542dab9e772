package app.catalog;

import app.uri.TypedStore;

/**
 * A managed-configuration value given as text, written under the restriction's name.
 */
public class ValueRestriction extends BaseRestriction {
    private final String value;

    public ValueRestriction(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    public void applyTo(TypedStore bundle) {
        bundle.putString(getName(), value);
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && value.equals(((ValueRestriction) other).value);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + value.hashCode();
    }
}
