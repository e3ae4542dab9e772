package jscallback;

import com.google.common.base.Objects;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Forwards every Function and Scriptable call to the delegate unchanged. Equality and hash code
 * depend only on the delegate, so two wrappers of the same function are equal and act as one map
 * key.
 */
public final class FunctionWrapper implements Function {
    private final Function delegate;

    public FunctionWrapper(Function delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        return delegate.call(cx, scope, thisObj, args);
    }

    @Override
    public void delete(int index) {
        delegate.delete(index);
    }

    @Override
    public void delete(String name) {
        delegate.delete(name);
    }

    @Override
    public Object get(int index, Scriptable start) {
        return delegate.get(index, start);
    }

    @Override
    public Object get(String name, Scriptable start) {
        return delegate.get(name, start);
    }

    @Override
    public String getClassName() {
        return delegate.getClassName();
    }

    @Override
    public Object getDefaultValue(Class<?> typeHint) {
        return delegate.getDefaultValue(typeHint);
    }

    @Override
    public Object[] getIds() {
        return delegate.getIds();
    }

    @Override
    public Scriptable getParentScope() {
        return delegate.getParentScope();
    }

    @Override
    public Scriptable getPrototype() {
        return delegate.getPrototype();
    }

    @Override
    public boolean has(int index, Scriptable start) {
        return delegate.has(index, start);
    }

    @Override
    public boolean has(String name, Scriptable start) {
        return delegate.has(name, start);
    }

    @Override
    public boolean hasInstance(Scriptable instance) {
        return delegate.hasInstance(instance);
    }

    @Override
    public void put(int index, Scriptable start, Object value) {
        delegate.put(index, start, value);
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
        delegate.put(name, start, value);
    }

    @Override
    public void setParentScope(Scriptable parent) {
        delegate.setParentScope(parent);
    }

    @Override
    public void setPrototype(Scriptable prototype) {
        delegate.setPrototype(prototype);
    }

    @Override
    public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
        return delegate.construct(cx, scope, args);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The class is final, so comparing classes gives the same answer as instanceof, apart from
        // null.
        if (obj == null || getClass() != obj.getClass())
            return false;

        FunctionWrapper wrapper = (FunctionWrapper) obj;

        // Objects.equal accepts null, so two wrappers around a null delegate compare equal.
        return Objects.equal(delegate, wrapper.delegate);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(delegate);
    }
}
