/*
 * Wraps a string id as a value object whose equality and hash come from the id alone, and treats
 * both the empty id and "0" as unset.
 */
package container;

import app.util2.Preconditions2;

public class Container {

    public static final String EMPTY_ID = "";

    public static final String ZERO_ID = "0";

    private final String id;

    Container(String id) {
        this.id = id;
    }

    public static Container empty() {
        return new Container(EMPTY_ID);
    }

    /**
     * Runs containerId through Preconditions2 before building; the package-private constructor
     * skips that check.
     */
    public static Container of(String containerId) {
        Preconditions2.checkNotNullWithMessage(containerId, "containerId parameter can't be null.");
        return new Container(containerId);
    }

    public String getId() {
        return id;
    }

    /**
     * True for "" (what empty() builds) and for "0"; any other id, such as "12", counts as set.
     */
    public boolean isUnset() {
        return EMPTY_ID.equals(id) || ZERO_ID.equals(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Container container = (Container) o;
        return id.equals(container.getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Container { id='" + id + "'}";
    }
}
