/*
 * Prototype for the AdminDeactivationError script class, which it binds to
 * AppAdminDeactivationErrorHostObject. Guice injects the map of host-object providers, and the
 * constructor passes it straight to the base class. The app host object holds an instance in a
 * @JavaScriptClass field so that scripts can see the error class.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

public final class AppAdminDeactivationErrorPrototypeHostObject extends BaseClassPrototypeHostObject<AppAdminDeactivationErrorHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = "AdminDeactivationError";

    @Inject
    public AppAdminDeactivationErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjectsProvider) {
        super(AppAdminDeactivationErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjectsProvider);
    }
}
