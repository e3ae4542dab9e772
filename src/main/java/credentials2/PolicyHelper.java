package credentials2;

public final class PolicyHelper {
    // Intentionally does nothing.
    public static void prepare() {
    }
}
