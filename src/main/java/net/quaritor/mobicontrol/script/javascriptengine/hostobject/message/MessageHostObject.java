/*
 * Exposes a JavaScript object named message whose functions build dialog host objects and dismiss
 * dialogs already shown. Each create function hands its details string straight to the dialog
 * factory. The constructor registers this object with that factory as its parent scope, so every
 * dialog it returns is created under this object. Dismissal goes the other way: a numeric id that
 * script holds is checked and translated by the id manager into the message box manager's own
 * dialog id, which is then dismissed.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;

import app.messagebox.MessageBoxManager;

public class MessageHostObject extends BaseInjectableHostObject {

    private final DialogHostObjectFactory dialogFactory;
    private final MessageBoxManager messageBoxManager;
    private final JsDialogIdManager jsDialogIdManager;

    public static final String JAVASCRIPT_CLASS_NAME = "message";

    @JavaScriptClass
    public TextPromptDialogPrototypeHostObject textPromptDialogHostObject;

    @JavaScriptClass
    public ConfirmationDialogPrototypeHostObject confirmationDialogClass;

    @Inject
    public MessageHostObject(@HostObjects Map<String, Provider<BaseInjectableHostObject>> injectableHostObjects,
                             DialogHostObjectFactory dialogFactory,
                             MessageBoxManager messageBoxManager,
                             JsDialogIdManager jsDialogIdManager) {
        super(JAVASCRIPT_CLASS_NAME, injectableHostObjects);
        this.dialogFactory = dialogFactory;
        this.messageBoxManager = messageBoxManager;
        this.jsDialogIdManager = jsDialogIdManager;
        // Set in the constructor, before any create function can run, so each dialog the factory
        // builds already has this object as its parent scope.
        this.dialogFactory.setParentScope(this);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public ConfirmationDialogHostObject createErrorDialog(String details) {
        // Every create function needs at least one argument, the details text, and returns
        // whatever dialog host object the factory builds from it.
        return this.dialogFactory.createErrorDialog(details);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public ConfirmationDialogHostObject createInfoDialog(String details) {
        return dialogFactory.createInfoDialog(details);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public ConfirmationDialogHostObject createOkCancelDialog(String details) {
        return dialogFactory.createOkCancelDialog(details);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public TextPromptDialogHostObject createTextPromptDialog(String details) {
        return dialogFactory.createTextPromptDialog(details);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public ConfirmationDialogHostObject createWarnDialog(String details) {
        // Script calls createWarnDialog, which maps onto the factory's createWarningDialog.
        return dialogFactory.createWarningDialog(details);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public ConfirmationDialogHostObject createYesNoDialog(String details) {
        return dialogFactory.createYesNoDialog(details);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void dismiss(int jsDialogId) {
        // An id unknown to the id manager is ignored: nothing is dismissed and no error is raised,
        // so script may call dismiss with a stale id.
        if (jsDialogIdManager.hasJsId(jsDialogId)) {
            String dialogId = jsDialogIdManager.extractDialogId(jsDialogId);
            messageBoxManager.dismissDialog(dialogId);
        }
    }
}
