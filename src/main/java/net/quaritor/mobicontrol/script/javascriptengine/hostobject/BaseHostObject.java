/*
 * Root of the host objects that expose Java members to Rhino scripts. initJavaScriptApi sets the
 * parent scope, walks the class hierarchy defining accessors, methods and fields, sets the
 * prototype and then blocks extensions. Host objects held in fields are initialized recursively up
 * to a fixed depth. The prototype map, exception factory and toggle manager are looked up as
 * top-scope values, so those lookups need the parent scope set first.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import reflection.HostMemberCollector;
import reflection.MemberCollectorFactory;

import java.lang.reflect.Field;

import jscallback.HostFunction;

import net.quaritor.mobicontrol.script.javascriptengine.context.JavaScriptClassPrototypeMap;

import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.MobiControlJavaScriptException;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import wifi.toggle.ToggleManager;

public abstract class BaseHostObject extends ScriptableObject {

    /**
     * Depth limit for nested initJavaScriptApi calls; going past it is reported as circular
     * injection.
     */
    private static final int MAX_NESTING_LEVEL = 10;

    /**
     * Leaf name only; getFullClassName builds the dotted path.
     */
    private final String className;

    public BaseHostObject(final String className) {
        this.className = className;
    }

    protected static void failHostObjectCreation(final Field field, final Exception ex) {
        throw new HostObjectInitializationException("Bad field JS annotation: " + field.getName(), ex);
    }

    /**
     * Throws a MobiControl error when the argument's wrapped enum is not of the expected enum
     * class.
     */
    protected void checkEnumArgumentType(final EnumValueHostObject<?> argument, final EnumClassHostObject<?> expectedType) {
        if (!expectedType.isAssignableFromEnumValue(argument)) {
            throwMobiControlError("Argument type mismatch: expected enum " + expectedType.getFullClassName(false));
        }
    }

    /**
     * Returns the exception without throwing it, using AndroidErrorHostObject's full constructor
     * as the creator.
     */
    protected <E extends Enum<E>> MobiControlJavaScriptException createAndroidError(final AndroidStatusCode code,
                                                                                    final String message,
                                                                                    final BaseHostObject jsCaller) {
        return JavaScriptExceptionFactory.createException(code, message, jsCaller, AndroidErrorHostObject::new);
    }

    /**
     * Returns the exception rather than throwing it; the factory is read from the top scope.
     */
    public Exception createMobiControlError(final String message) {
        final JavaScriptExceptionFactory exceptionFactory = (JavaScriptExceptionFactory)getTopScopeValue(this, JavaScriptExceptionFactory.class);

        return exceptionFactory.createMobiControlException(message);
    }

    protected <T> NativeArrayHostObject<T> createNativeArray(final T[] elements) {
        return NativeArrayHostObject.fromJavaArray(elements, this);
    }

    protected Scriptable createNativeDate(long milliseconds) {
        return HostObjectUtil.createNativeDate(this, milliseconds);
    }

    /**
     * Accessor pairs become non-enumerable properties on this object itself. Methods and field
     * values go on getJavaScriptParent() instead. Each field is initialized before its value is
     * read, so nested host objects are set up before being exposed.
     */
    void defineFunctionsAndProperties(final HostMemberCollector memberCollector, final int nesting) {
        memberCollector.forEachAccessorPair(
                (name, getter, setter) ->
                        defineProperty(name, null, getter, setter, DONTENUM));

        memberCollector.forEachMethod((name, method, arity) -> {
            final HostFunction fn = new HostFunction(name, method, this, arity);
            ScriptableObject.defineProperty(getJavaScriptParent(), name, fn, DONTENUM);
        });

        memberCollector.forEachField((name, field, fieldFlags) -> {
            try {
                initializeField(field, nesting);
                final Object value = field.get(this);

                ScriptableObject.defineProperty(getJavaScriptParent(), name, value, fieldFlags);
            } catch (final IllegalAccessException ex) {
                failHostObjectCreation(field, ex);
            }
        });
    }

    /**
     * Returns leaf JavaScript class name.
     */
    @Override
    public String getClassName() {
        return this.className;
    }

    protected String getClassNameForJson() {
        return this.className;
    }

    JavaScriptClassPrototypeMap getClassPrototypeMap() {
        return (JavaScriptClassPrototypeMap)ScriptableObject.getTopScopeValue(this, JavaScriptClassPrototypeMap.class);
    }

    /**
     * Recursively prefixes the parent scope's full name, and the name mobicontrol ends the
     * recursion. Example: Foo under a parent named mobicontrol yields mobicontrol.Foo. A parent
     * scope that is not a host object throws IllegalStateException.
     */
    public String getFullClassName(final boolean isJson) {
        final String className = isJson ? getClassNameForJson() : getClassName();

        if ("mobicontrol".equals(className)) {
            return className;
        }

        final Scriptable parentScope = getParentScope();

        if (!(parentScope instanceof BaseHostObject)) {
            throw new IllegalStateException("Class " + this.className + " is not initialized");
        }

        return ((BaseHostObject)parentScope).getFullClassName(isJson) + '.' + className;
    }

    /**
     * Throws IllegalStateException when the top scope holds no ToggleManager.
     */
    protected ToggleManager getToggleRouter() {
        final ToggleManager toggleManager = (ToggleManager)getTopScopeValue(this, ToggleManager.class);

        if (toggleManager == null) {
            throw new IllegalStateException("Unable to retrieve associated ToggleRouter.");
        }

        return toggleManager;
    }

    boolean hasPrototype(final Class<?> clazz) {
        return getClassPrototypeMap().containsPrototype(clazz);
    }

    public void initJavaScriptApi(final Scriptable parentScope) {
        initJavaScriptApi(0, parentScope);
    }

    /**
     * The given class is always collected, then each superclass in turn. The walk stops before a
     * base class recognized by HostObjectUtil or a class whose prototype is already registered.
     */
    void initJavaScriptApiInternal(final int nesting, Class<?> clazz, final Scriptable parent) {
        Preconditions.checkNotNull(parent, "Parent scope of class host object should not be null");
        do {
            final HostMemberCollector memberCollector = MemberCollectorFactory.create(clazz, getToggleRouter());
            defineFunctionsAndProperties(memberCollector, nesting);

            clazz = clazz.getSuperclass();
        } while (!HostObjectUtil.isBaseClass(clazz) && !hasPrototype(clazz));
    }

    /**
     * Only a field that already holds a host object is initialized, using the same nesting and
     * this object's JavaScript parent.
     */
    protected void initializeField(final Field field, final int nesting) {
        try {
            final Object value = field.get(this);

            if (value instanceof BaseHostObject) {
                ((BaseHostObject)value).initJavaScriptApi(nesting, getJavaScriptParent());
            }
        } catch (final IllegalAccessException ex) {
            failHostObjectCreation(field, ex);
        }
    }

    protected <E extends Enum<E>> void throwMobiControlError(final E code, final String message,
                                                             final BaseHostObject jsCaller,
                                                             final JavaScriptExceptionFactory.StatusedErrorHostObjectCreator<E> creatorFn) {

        throw JavaScriptExceptionFactory.createException(code, message, jsCaller, creatorFn);
    }

    /**
     * Runs last in initJavaScriptApi, after all members are defined.
     */
    protected void onInitJavaScriptApiFinished() {
        preventExtensions();
    }

    protected void setJavaScriptPrototype(final Scriptable parent) {
        setPrototype(ScriptableObject.getObjectPrototype(parent));
    }

    protected void throwMobiControlError(final String message) {
        final JavaScriptExceptionFactory exceptionFactory = (JavaScriptExceptionFactory)ScriptableObject.getTopScopeValue(this, JavaScriptExceptionFactory.class);

        throw exceptionFactory.createMobiControlException(message);
    }

    /**
     * Example: the public overload starts at 0, so this object runs at level 1 and each nested
     * field adds one. Level 10 is allowed and level 11 throws. The parent scope is set first
     * because the member definitions and top-scope lookups that follow depend on it.
     */
    protected void initJavaScriptApi(final int nesting, final Scriptable parent) {
        final int nextNesting = nesting + 1;
        if (nextNesting > MAX_NESTING_LEVEL) {
            throw new HostObjectInitializationException("Maximum nesting level reached; check for circular injection");
        }

        setParentScope(parent);
        initJavaScriptApiInternal(nextNesting, getClass(), parent);
        setJavaScriptPrototype(parent);
        onInitJavaScriptApiFinished();
    }

    /**
     * This method is a hook for derived classes to change JavaScript "parent" host object.
     */
    protected Scriptable getJavaScriptParent() {
        return this;
    }

}
