package app.resources4;

/**
 * Reads a string resource by its id.
 */
public interface StringProvider {
    String get(int resId);
}
