/*
 * Restriction holding one named boolean, which it writes into a TypedStore under the restriction's
 * name.
 */
package app.catalog;

import app.uri.TypedStore;

public class BooleanRestriction extends BaseRestriction {
    public static final String BOOLEAN_RESTRICTION_KEY = "BooleanRestrictionValue";

    private final boolean value;

    public BooleanRestriction(String name, boolean value) {
        super(name);
        this.value = value;
    }

    @Override
    public void applyTo(TypedStore bundle) {
        bundle.putBoolean(getName(), value);
    }

    /**
     * Equality needs the exact same class, an equal base restriction and the same value; hashCode
     * mixes the base hash with 1 or 0 to stay consistent with it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BooleanRestriction that = (BooleanRestriction) o;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (value ? 1 : 0);
        return result;
    }
}
