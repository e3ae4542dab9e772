package jsscope;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.HashMap;
import java.util.Map;

import engine.JavaScriptScope;

import net.quaritor.mobicontrol.script.javascriptengine.context.JavaScriptClassPrototypeMap;
import net.quaritor.mobicontrol.script.javascriptengine.context.MobicontrolHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptExceptionFactory;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.topmost.TopMostPartialHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.topmost.TopMostPartialHostObjects;

import org.mozilla.javascript.ScriptableObject;

import wifi.toggle.ToggleManager;

/**
 * Sets up the global scope of a script: the values that host objects read from the top scope, the
 * "mobicontrol" root object with its namespaces and classes, and the top-most partial host objects
 * whose functions scripts call without a namespace. Every script gets new host objects.
 */
public class ScopeSetup {
    private static final String CLASS_REVIVER_MAP = "ClassReviverMap";
    private final Provider<MobicontrolHostObject> mobicontrolProvider;
    private final Map<String, Provider<TopMostPartialHostObject>> topMostPartialHostObjects;
    private final ToggleManager toggleManager;

    @Inject
    public ScopeSetup(final Provider<MobicontrolHostObject> mobicontrolProvider,
                      @TopMostPartialHostObjects final Map<String, Provider<TopMostPartialHostObject>> topMostPartialHostObjects,
                      final ToggleManager toggleManager) {
        this.mobicontrolProvider = mobicontrolProvider;
        this.topMostPartialHostObjects = topMostPartialHostObjects;
        this.toggleManager = toggleManager;
    }

    public void setup(final ScriptableObject global) {
        final MobicontrolHostObject mobicontrol = mobicontrolProvider.get();
        global.associateValue(ToggleManager.class, toggleManager);
        global.associateValue(JavaScriptClassPrototypeMap.class, new JavaScriptClassPrototypeMap());
        global.associateValue(JavaScriptExceptionFactory.class, new JavaScriptExceptionFactory(mobicontrol));
        global.associateValue(JavaScriptScope.class, new JavaScriptScope(global));
        // Namespaces whose classes can be revived from JSON (ClassReviver) register themselves here.
        global.associateValue(CLASS_REVIVER_MAP, new HashMap<String, Object>());
        // The root is in the scope before its namespaces are set up: errors thrown while they are
        // set up, and functions that take the root as an extra argument, find it there.
        ScriptableObject.defineProperty(global, MobicontrolHostObject.JAVASCRIPT_CLASS_NAME, mobicontrol,
                ScriptableObject.READONLY | ScriptableObject.PERMANENT);
        mobicontrol.initJavaScriptApi(global);
        for (final Provider<TopMostPartialHostObject> provider : topMostPartialHostObjects.values()) {
            provider.get().initJavaScriptApi(global);
        }
    }
}
