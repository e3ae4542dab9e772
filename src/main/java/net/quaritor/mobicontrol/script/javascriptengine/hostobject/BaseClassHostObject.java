package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Base of the instances of JavaScript classes (Error, Location, ...). The members of a class whose
 * prototype is registered live on that prototype, so an instance defines only the members of its
 * classes below the nearest registered one, and takes that prototype as its own.
 */
public abstract class BaseClassHostObject extends BaseHostObject {

    public BaseClassHostObject(final String className) {
        super(className);
    }

    @Override
    void initJavaScriptApiInternal(final int nesting, final Class<?> clazz, final Scriptable parent) {
        if (!HostObjectUtil.isBaseClass(clazz) && !hasPrototype(clazz)) {
            super.initJavaScriptApiInternal(nesting, clazz, parent);
        }
    }

    @Override
    protected void setJavaScriptPrototype(final Scriptable parent) {
        Class<?> clazz = getClass();
        while (!HostObjectUtil.isBaseClass(clazz) && !hasPrototype(clazz)) {
            clazz = clazz.getSuperclass();
        }
        setPrototype(HostObjectUtil.isBaseClass(clazz)
                ? ScriptableObject.getObjectPrototype(parent)
                : getClassPrototypeMap().getPrototype(clazz));
    }
}
