/*
 * Builds script user objects: each call makes a new SharedDeviceUserHostObject from the given
 * value, null included, and runs initJavaScriptApi on it before returning, so no caller gets one
 * without that setup.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.sharedDevice;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;

public final class SharedDeviceUserHostObjectFactory extends DynamicHostObjectFactory {

    public SharedDeviceUserHostObject createSharedDeviceUser(String userGroup) {
        SharedDeviceUserHostObject sharedDeviceUserHostObject = new SharedDeviceUserHostObject(userGroup);

        initJavaScriptApi(sharedDeviceUserHostObject);
        return sharedDeviceUserHostObject;
    }
}
