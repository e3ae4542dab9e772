package net.quaritor.mobicontrol.script.javascriptengine.hostobject.topmost;

import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;

import org.mozilla.javascript.Scriptable;

/**
 * A host object whose functions and properties go on the scope it is set up in (the script's global
 * scope) instead of on itself, so scripts call them without a namespace (setTimeout, ...).
 */
public abstract class TopMostPartialHostObject extends BaseInjectableHostObject {

    public TopMostPartialHostObject(final String className, final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(className, hostObjects);
    }

    @Override
    protected Scriptable getJavaScriptParent() {
        return getParentScope();
    }
}
