package reflection;

/**
 * What a constructor's JavaScript annotation asks for: the minimum number of arguments, and whether
 * scripts may call it.
 */
public class JsConstructorAnnotation {
    private final int arity;
    private final boolean hidden;

    public JsConstructorAnnotation(final int arity, final boolean hidden) {
        this.arity = arity;
        this.hidden = hidden;
    }

    public int getArity() {
        return arity;
    }

    public boolean isHidden() {
        return hidden;
    }
}
