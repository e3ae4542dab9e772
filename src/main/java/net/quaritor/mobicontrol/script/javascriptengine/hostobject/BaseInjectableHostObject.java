/*
 * Adds field injection to host-object initialization. Before members are collected, each public
 * field is checked for a JavaScript class annotation. Annotated or injection-marked fields are
 * filled from a name-keyed map of Guice providers. Each injected object is assigned to its field
 * and initialized recursively under this object's JavaScript parent. A missing provider throws
 * unless null injection was allowed. getJavaScriptScope reads the JavaScriptScope associated with
 * the top-level scope.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import com.google.common.base.Optional;
import com.google.inject.Provider;

import reflection.JsAnnotationReader;
import reflection.JsFieldAnnotation;

import java.lang.reflect.Field;
import java.util.Map;

import engine.JavaScriptScope;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for injectable host objects. Injects host objects, including those that inherit
 * from {@link BaseClassPrototypeHostObject}, into annotated fields.
 */
public abstract class BaseInjectableHostObject extends BaseHostObject {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseInjectableHostObject.class);

    private final Map<String, Provider<BaseInjectableHostObject>> hostObjects;

    /**
     * When true, injectField returns null for a missing provider instead of throwing; it starts
     * false.
     */
    private boolean allowNullInjection;

    public BaseInjectableHostObject(final String className, final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(className);
        this.hostObjects = hostObjects;
    }

    /**
     * Runs before member collection, and the injected object must be a class prototype. Even with
     * null injection allowed, a missing provider fails here, because a null result is rejected.
     */
    private void extractJsClassFromAnnotatedField(final Field field, final int nesting) {
        final Optional<String> jsClassName = JsAnnotationReader.findJsClassName(field, getToggleRouter());

        if (jsClassName.isPresent()) {
            final BaseInjectableHostObject injectedHostObject = injectField(field, nesting);
            if (injectedHostObject == null) {
                throw new HostObjectInitializationException("Could not inject a JavaScript class file " + jsClassName.get());
            }

            if (!(injectedHostObject instanceof BaseClassPrototypeHostObject)) {
                throw new HostObjectInitializationException("All JavaScript classes must inherit from BaseClassPrototypeHostObject");
            }
        }
    }

    /**
     * Finds the provider by the field's JavaScript class name, assigns the provided object to the
     * field, then initializes it. Returns null only when no provider exists and null injection is
     * allowed. A reflective access failure ends in failHostObjectCreation, which throws.
     */
    private BaseInjectableHostObject injectField(final Field field, final int nesting) {
        BaseInjectableHostObject fieldObject = null;

        try {

            final String jsClassName = JsAnnotationReader.getJsClassName(field);

            final Provider<BaseInjectableHostObject> fieldObjectProvider = hostObjects.get(jsClassName);

            if (fieldObjectProvider == null) {
                if (allowNullInjection) {
                    return null;
                }
                throw new HostObjectInitializationException("No host object for class " + jsClassName);
            }

            fieldObject = fieldObjectProvider.get();
            field.set(this, fieldObject);
            fieldObject.initJavaScriptApi(nesting, getJavaScriptParent());

        } catch (final IllegalAccessException ex) {
            BaseHostObject.failHostObjectCreation(field, ex);
        }

        return fieldObject;
    }

    /**
     * Throws HostObjectInitializationException when the top-level scope is not a ScriptableObject
     * or carries no JavaScriptScope.
     */
    protected JavaScriptScope getJavaScriptScope() {
        final Scriptable topScope = getTopLevelScope(this);
        if (topScope instanceof ScriptableObject) {
            final Object javaScriptScope = ((ScriptableObject)topScope).getAssociatedValue(JavaScriptScope.class);
            if (javaScriptScope instanceof JavaScriptScope) {
                return (JavaScriptScope)javaScriptScope;
            }
        }

        LOGGER.error("Unable to retrieve associated JavaScriptScope. This should not happen.");
        throw new HostObjectInitializationException("Unable to retrieve associated JavaScriptScope.");
    }

    /**
     * getFields yields only public fields, inherited ones included, and only for the class passed
     * in.
     */
    @Override
    void initJavaScriptApiInternal(final int nesting, final Class<?> clazz, final Scriptable parent) {
        // extract JavaScript class names from annotated fields
        final java.lang.reflect.Field[] fields = clazz.getFields();
        for (final Field field : fields) {
            extractJsClassFromAnnotatedField(field, nesting);
        }

        super.initJavaScriptApiInternal(nesting, clazz, parent);
    }

    /**
     * Injection-marked fields get a provided object; any other field falls back to initializing a
     * host object it already holds.
     */
    @Override
    protected void initializeField(final Field field, final int nesting) {
        final Optional<JsFieldAnnotation> annotation = JsAnnotationReader.readFieldAnnotation(field, getToggleRouter());
        if (annotation.isPresent() && annotation.get().isInjected()) {
            injectField(field, nesting);
        } else {
            super.initializeField(field, nesting);
        }
    }

    protected void setAllowNullInjection(final boolean allowNullInjection) {
        this.allowNullInjection = allowNullInjection;
    }
}
