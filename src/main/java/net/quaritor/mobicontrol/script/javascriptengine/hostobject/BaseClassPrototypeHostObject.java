/*
 * Builds the JavaScript prototype and constructor for one host-object class T. During
 * initialization, members of T and its superclasses are defined on this prototype. A constructor
 * function is then made from T's single annotated constructor and bound to the parent scope. When
 * it finishes, the prototype registers itself in the class prototype map, and later subclasses
 * chain to it from there. toJson serializes an instance using this prototype's property ids.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import com.google.common.base.Optional;
import com.google.inject.Provider;

import reflection.HostMemberCollector;
import reflection.JsAnnotationReader;
import reflection.JsConstructorAnnotation;

import java.lang.reflect.Constructor;
import java.util.Map;

import jscallback.HostFunction;

import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Base class for host objects that are used as prototype for JavaScript native objects.
 *
 * @param <T> class host object
 */
public class BaseClassPrototypeHostObject<T extends BaseClassHostObject> extends BaseInjectableHostObject {

    /**
     * Java class of the instances this prototype describes; its constructors and members are read
     * reflectively.
     */
    private final Class<T> classHostObjectClass;

    public BaseClassPrototypeHostObject(final Class<T> classHostObject, final String className, final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(className, hostObjects);
        classHostObjectClass = classHostObject;
    }

    /**
     * Only an annotated constructor qualifies; finding a second one, or none at all, throws
     * HostObjectInitializationException. Arity and the hidden flag come from the chosen
     * annotation.
     */
    private FunctionObject createJavaScriptConstructor(final Scriptable scope) {
        int arity = 0;
        boolean isHidden = false;
        Constructor<?> constructor = null;

        for (final Constructor<?> c : classHostObjectClass.getDeclaredConstructors()) {
            final Optional<JsConstructorAnnotation> ctorAnnotation = JsAnnotationReader.readConstructorAnnotation(c, getToggleRouter());

            if (ctorAnnotation.isPresent()) {
                if (constructor != null) {
                    throw new HostObjectInitializationException("Multiple JavaScript constructors are not supported");
                } else {
                    constructor = c;
                    arity = ctorAnnotation.get().getArity();
                    isHidden = ctorAnnotation.get().isHidden();
                }
            }
        }

        if (constructor == null) {
            throw new HostObjectInitializationException("JavaScript Class " + getClassName() + " doesn't define constructors.");
        }

        // The hidden variant is not given the annotation's arity.
        if (isHidden) {
            return new HiddenConstructorFunctionObject(getClassName(), constructor, scope);
        }

        return new HostFunction(getClassName(), constructor, scope, arity);
    }

    /**
     * Walks up from T's superclass until it reaches BaseClassHostObject or a class with a
     * registered prototype. Example: for C extends B extends BaseClassHostObject, C chains to B's
     * prototype if B is registered, and to the scope's Object prototype otherwise.
     */
    private Scriptable findSuperPrototype(final Scriptable scope) {
        Class<?> superClass = classHostObjectClass;
        do {
            superClass = superClass.getSuperclass(); // first step is to grab immediate super class(may be BaseClassHostObject)
        } while (superClass != BaseClassHostObject.class && !hasPrototype(superClass));

        return superClass == BaseClassHostObject.class ? ScriptableObject.getObjectPrototype(scope) : getClassPrototypeMap().getPrototype(superClass);
    }

    /**
     * Class state must go through accessor pairs; any plain property aborts initialization.
     */
    @Override
    void defineFunctionsAndProperties(final HostMemberCollector memberCollector, final int nesting) {
        if (memberCollector.hasProperties()) {
            throw new HostObjectInitializationException("JavaScript properties not supported for classes; Use getters/setters");
        }
        super.defineFunctionsAndProperties(memberCollector, nesting);
    }

    public Class<?> getClassHostObjectClass() {
        return classHostObjectClass;
    }

    /**
     * Members are collected from T rather than from the prototype class itself. The constructor is
     * added to the parent scope with this object as its prototype and then sealed.
     */
    @Override
    void initJavaScriptApiInternal(final int nesting, final Class<?> clazz, final Scriptable parent) {
        // clazz is replaced by classHostObjectClass
        super.initJavaScriptApiInternal(nesting, classHostObjectClass, parent);

        final FunctionObject functionObject = createJavaScriptConstructor(parent);
        functionObject.addAsConstructor(parent, this);
        functionObject.sealObject();
    }

    /**
     * Registering after the base step blocks extensions means only finished prototypes are found
     * by hasPrototype and findSuperPrototype.
     */
    @Override
    protected void onInitJavaScriptApiFinished() {
        super.onInitJavaScriptApiFinished();

        getClassPrototypeMap().register(this);
    }

    @Override
    protected void setJavaScriptPrototype(final Scriptable parent) {
        setPrototype(findSuperPrototype(parent));
    }

    /**
     * Reads each of this prototype's ids from the instance into a fresh NativeObject. Enum values
     * become their toString text, functions are skipped and other values are copied as they are. A
     * __jsClass entry holding the JSON-style full class name is added last.
     */
    public Object toJson(final BaseHostObject object) {
        final NativeObject json = new NativeObject();

        for (final Object id : getAllIds()) {
            final String stringId = (String)id;
            final Object prop = ScriptableObject.getProperty(object, stringId);

            if (prop instanceof EnumValueHostObject) {
                json.defineProperty(stringId, prop.toString(), ScriptableObject.EMPTY);
            } else if (prop instanceof FunctionObject) {
                // functions are not serialized
            } else {
                json.defineProperty(stringId, prop, ScriptableObject.EMPTY);
            }
        }

        json.defineProperty("__jsClass", object.getFullClassName(true), ScriptableObject.EMPTY);

        return json;
    }
}
