package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * The script class ConfirmationDialog (the prototype of the dialogs that mobicontrol.message creates).
 */
public final class ConfirmationDialogPrototypeHostObject extends BaseClassPrototypeHostObject<ConfirmationDialogHostObject> {
    /**
     * The name that the script class is registered under (that of the dialogs it builds).
     */
    public static final String JAVASCRIPT_CLASS_NAME = ConfirmationDialogHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public ConfirmationDialogPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(ConfirmationDialogHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
