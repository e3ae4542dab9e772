package app.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The managed-configuration values the catalog gives a Play app, in the catalog's order.
 */
public final class RestrictionValues {
    private final List<BaseRestriction> restrictions = new ArrayList<>();

    public void add(BaseRestriction restriction) {
        restrictions.add(restriction);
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
