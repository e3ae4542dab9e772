package app.catalog;

import app.uri.TypedStore;

/**
 * One managed-configuration value of a catalog app, named as the app's restriction.
 */
public abstract class BaseRestriction {
    private final String name;

    protected BaseRestriction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes the value into the bundle under the restriction's name.
     */
    public abstract void applyTo(TypedStore bundle);

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        BaseRestriction that = (BaseRestriction) other;
        return name == null ? that.name == null : name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
