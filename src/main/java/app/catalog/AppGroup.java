/*
 * Wraps a list of strings and one string, lets the list contents be replaced in place, and
 * compares groups by both values.
 */
package app.catalog;

import java.util.List;

public class AppGroup {
    private final List<String> label;
    private final String items;
    
    public AppGroup(List<String> label, String items) {
        this.label = label;
        this.items = items;
    }

    /**
     * Returns the String field items, not the list.
     */
    public String getLabel() {
        return this.items;
    }

    /**
     * Returns the list field label itself, so any change made through it or through replaceItems
     * is seen by every holder.
     */
    public List<String> getItems() {
        return this.label;
    }

    /**
     * Mutates the list given to the constructor. An unmodifiable list throws
     * UnsupportedOperationException, and passing getItems() itself leaves the list empty because
     * clear runs before addAll.
     */
    public void replaceItems(List<String> newItems) {
        this.label.clear();
        this.label.addAll(newItems);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Uses getClass rather than instanceof, so a subclass instance never equals an AppGroup.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppGroup other = (AppGroup) o;
        if (this.items != null) {
            if (!this.items.equals(other.items)) {
                return false;
            }
        } else {
            if (other.items != null) {
                return false;
            }
        }

        if (this.label != null) {
            if (!this.label.equals(other.label)) {
                return false;
            }
        } else {
            if (other.label != null) {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        int result = 0;
        // The hash depends on the list contents, so replaceItems changes the hash of a group
        // already stored in a hash-based collection.
        result = 31 * result + (this.label != null ? this.label.hashCode() : 0);
        result = 31 * result + (this.items != null ? this.items.hashCode() : 0);
        return result;
    }
}
