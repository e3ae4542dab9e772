/*
 * Mutable single-value box. The value is null until setValue is called.
 */
package app.util2;

public class ValueHolder<T> {
    private T value;

    public T getValue() {
        return this.value;
    }

    public void setValue(final T value) {
        this.value = value;
    }
}
