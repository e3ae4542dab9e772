/*
 * Builds Activity host objects from component names and runs initJavaScriptApi on each one before
 * returning it, so every object this factory hands out has passed through that step.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import net.quaritor.mobicontrol.appcontrol.ComponentName;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;

/**
 * A factory for creating {@link ActivityHostObject} host objects.
 */
public class ActivityHostObjectFactory extends DynamicHostObjectFactory {

    public ActivityHostObject createActivityHostObject(final ComponentName activity) {
        final ActivityHostObject hostObject = new ActivityHostObject(activity);
        initJavaScriptApi(hostObject);
        return hostObject;
    }
}
