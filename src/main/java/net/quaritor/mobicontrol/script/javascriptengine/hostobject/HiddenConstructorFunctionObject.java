package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import java.lang.reflect.Member;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The JavaScript constructor of a class whose instances only the host creates: the class and its
 * prototype are visible to scripts, but calling or constructing it fails with a MobiControl error.
 */
public class HiddenConstructorFunctionObject extends FunctionObject {

    public HiddenConstructorFunctionObject(final String name, final Member constructor, final Scriptable scope) {
        super(name, constructor, scope);
    }

    @Override
    public Object call(final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args) {
        throw fail(scope);
    }

    @Override
    public Scriptable construct(final Context cx, final Scriptable scope, final Object[] args) {
        throw fail(scope);
    }

    private RuntimeException fail(final Scriptable scope) {
        final JavaScriptExceptionFactory exceptionFactory =
                (JavaScriptExceptionFactory) ScriptableObject.getTopScopeValue(scope, JavaScriptExceptionFactory.class);
        return exceptionFactory.createMobiControlException(
                "The constructor '" + getFunctionName() + "' cannot be called from a script");
    }
}
