package reflection;

/**
 * What a field's JavaScript annotation asks for: the property name, its attributes, and whether the
 * value is an injected host object (a namespace or a class) rather than the field's own value.
 */
public class JsFieldAnnotation {
    private final String name;
    private final int flags;
    private final boolean injected;

    public JsFieldAnnotation(final String name, final int flags, final boolean injected) {
        this.name = name;
        this.flags = flags;
        this.injected = injected;
    }

    public String getName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isInjected() {
        return injected;
    }
}
