package app.catalog;

import java.util.ArrayList;
import java.util.List;

import app.uri.TypedStore;

/**
 * The managed-configuration values the catalog gives a Play app, in the catalog's order.
 */
public final class RestrictionValues {
    private final List<BaseRestriction> restrictions = new ArrayList<>();

    public void add(BaseRestriction restriction) {
        restrictions.add(restriction);
    }

    /**
     * Writes every value into the bundle and gives the bundle back.
     */
    public TypedStore applyTo(TypedStore bundle) {
        for (BaseRestriction restriction : restrictions) {
            restriction.applyTo(bundle);
        }
        return bundle;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RestrictionValues && restrictions.equals(((RestrictionValues) other).restrictions);
    }

    @Override
    public int hashCode() {
        return restrictions.hashCode();
    }

    @Override
    public String toString() {
        return "RestrictionValues" + restrictions;
    }
}
