package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * The script class TextPromptDialog (the prototype of the dialogs that mobicontrol.message creates).
 */
public final class TextPromptDialogPrototypeHostObject extends BaseClassPrototypeHostObject<TextPromptDialogHostObject> {
    /**
     * The name that the script class is registered under (that of the dialogs it builds).
     */
    public static final String JAVASCRIPT_CLASS_NAME = TextPromptDialogHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public TextPromptDialogPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(TextPromptDialogHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
