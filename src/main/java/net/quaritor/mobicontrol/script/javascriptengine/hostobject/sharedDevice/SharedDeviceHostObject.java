/*
 * Gives scripts read access to shared-device login state. One getter reports whether a shared user
 * is logged in. Another builds a user object for the current user, taking the name from stored
 * settings or, failing that, from the manager's user info. The constructor hands this object to
 * the user factory, so that link exists before getCurrentUser first creates a user.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.sharedDevice;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSettings;

public final class SharedDeviceHostObject extends BaseInjectableHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "sharedDevice";

    @JavaScriptClass
    public SharedDeviceUserPrototypeHostObject sharedDeviceUserPrototypeHostObject;

    private final SharedDeviceUserHostObjectFactory sharedDeviceUserHostObjectFactory;
    private final SharedDeviceManager sharedDeviceManager;
    private final SharedDeviceSettings sharedDeviceSettingsStorage;

    @Inject
    public SharedDeviceHostObject(
            @HostObjects Map<String, Provider<BaseInjectableHostObject>> hostObjects,
            SharedDeviceUserHostObjectFactory sharedDeviceUserHostObjectFactory,
            SharedDeviceManager sharedDeviceManager,
            SharedDeviceSettings sharedDeviceSettingsStorage
    ) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
        this.sharedDeviceUserHostObjectFactory = sharedDeviceUserHostObjectFactory;
        this.sharedDeviceManager = sharedDeviceManager;
        this.sharedDeviceSettingsStorage = sharedDeviceSettingsStorage;

        // Done in the constructor so the factory already holds this object as its parent scope
        // whenever getCurrentUser asks it for a user.
        sharedDeviceUserHostObjectFactory.setParentScope(this);
    }

    @JavaScriptGetter("isUserLoggedIn")
    public boolean isUserLoggedIn() {
        return sharedDeviceManager.isLoggedInAsSharedUser();
    }

    @JavaScriptGetter
    public SharedDeviceUserHostObject getCurrentUser() {
        // With no shared user logged in, scripts get null and neither name source is read.
        if (!isUserLoggedIn()) {
            return null;
        }
        // Falls back to the name from the user info when the settings hold none
        String userName = sharedDeviceSettingsStorage.getUserName();
        if (userName.isEmpty()) {
            userName = sharedDeviceManager.getUserInfo().getBuilder().getUserName();
        }
        // A non-empty settings name wins. For example, settings "" and user info "kiosk1" give a
        // user built from "kiosk1", while two empty names give a user built from null rather than
        // from an empty string.
        return sharedDeviceUserHostObjectFactory.createSharedDeviceUser(userName.isEmpty() ? null : userName);
    }

    public void setSharedDeviceUserPrototypeHostObject(SharedDeviceUserPrototypeHostObject sharedDeviceUserPrototypeHostObject) {
        this.sharedDeviceUserPrototypeHostObject = sharedDeviceUserPrototypeHostObject;
    }

    public SharedDeviceUserPrototypeHostObject getSharedDeviceUserPrototypeHostObject() {
        return sharedDeviceUserPrototypeHostObject;
    }
}
