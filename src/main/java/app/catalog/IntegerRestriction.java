/*
 * Restriction value that carries a single int and is compared and hashed by the base fields plus
 * that int.
 */
package app.catalog;

import app.uri.TypedStore;

/**
 * Holds one int that applyTo stores under the name kept by BaseRestriction.
 */
public class IntegerRestriction extends BaseRestriction {
    /**
     * Public tag string; no code in this class reads it.
     */
    public static final String TYPE = "IntegerRestrictionValue";

    private final int value;

    public IntegerRestriction(String firstValue,int secondValue) {
        super(firstValue);
        this.value = secondValue;
    }

    @Override
    public void applyTo(TypedStore store) {
        store.putInt(getName(), value);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // The base fields are checked first, and the getClass test above already guarantees that
        // the cast below succeeds.
        if (!super.equals(o)) {
            return false;
        }

        IntegerRestriction that = (IntegerRestriction) o;
        return value == that.value;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Folds the int into the base hash with the usual multiplier 31, matching the fields that
        // equals compares.
        result = 31 * result + value;
        return result;
    }
}
