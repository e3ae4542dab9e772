/*
 * Builds ready-to-use script dialogs. Each create method puts a message and an icon into a fresh
 * MessageBoxParamsBuilder, and sometimes a button set. It wraps the builder in a dialog host
 * object with the shared collaborators and calls initJavaScriptApi before returning it. Error,
 * info and warning dialogs set no button set, and ok-cancel and yes-no dialogs pair a question
 * icon with OK_CANCEL or YES_NO. The text prompt uses the TEXT_PROMPT icon and the
 * TextPromptDialogHostObject class. A new builder per call means dialogs never share params.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import app.dialog.ButtonSet;
import app.dialog.IconType;
import app.dialog.MessageBoxParamsBuilder;

import com.google.inject.Inject;

import jscallback.JavaScriptCallbackService;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;

import app.messagebox.MessageBoxManager;

public class DialogHostObjectFactory extends DynamicHostObjectFactory {

    private final MessageBoxManager messageBoxManager;
    private final JavaScriptCallbackService javaScriptCallbackSupportForNonJavaScriptThread;
    private final JavaScriptMessageBoxListenerFactory javaScriptMessageBoxListenerFactory;
    private final JsDialogIdManager jsDialogIdManager;

    @Inject
    public DialogHostObjectFactory(
            final MessageBoxManager messageBoxManager,
            final JavaScriptCallbackService javaScriptCallbackSupportForNonJavaScriptThread,
            final JavaScriptMessageBoxListenerFactory javaScriptMessageBoxListenerFactory,
            final JsDialogIdManager jsDialogIdManager) {
        this.messageBoxManager = messageBoxManager;
        this.javaScriptCallbackSupportForNonJavaScriptThread = javaScriptCallbackSupportForNonJavaScriptThread;
        this.javaScriptMessageBoxListenerFactory = javaScriptMessageBoxListenerFactory;
        this.jsDialogIdManager = jsDialogIdManager;
    }

    /**
     * Shared path for every confirmation variant; only the prepared builder differs.
     */
    private ConfirmationDialogHostObject createConfirmationDialog(final MessageBoxParamsBuilder paramsBuilder) {
        final ConfirmationDialogHostObject confirmationDialogHostObject = new ConfirmationDialogHostObject(
                messageBoxManager, paramsBuilder, javaScriptCallbackSupportForNonJavaScriptThread,
                javaScriptMessageBoxListenerFactory, jsDialogIdManager);
        // Runs before the object is returned, so callers always receive an object already prepared
        // through the base factory.
        initJavaScriptApi(confirmationDialogHostObject);

        return confirmationDialogHostObject;
    }

    /**
     * Package-private, like the info and warning variants, unlike the public ok-cancel, yes-no and
     * text prompt creators.
     */
    ConfirmationDialogHostObject createErrorDialog(final String message) {
        return createConfirmationDialog(new MessageBoxParamsBuilder().setMessage(message).setIcon(IconType.ERROR));
    }

    ConfirmationDialogHostObject createInfoDialog(final String message) {
        return createConfirmationDialog(new MessageBoxParamsBuilder().setMessage(message).setIcon(IconType.INFORMATION));
    }

    public ConfirmationDialogHostObject createOkCancelDialog(final String message) {
        return createConfirmationDialog(new MessageBoxParamsBuilder().setMessage(message)
                        .setIcon(IconType.QUESTION).setButtons(ButtonSet.OK_CANCEL));
    }

    /**
     * Builds its object inline instead of through createConfirmationDialog, because it returns the
     * text prompt class.
     */
    public TextPromptDialogHostObject createTextPromptDialog(final String message) {
        final MessageBoxParamsBuilder builder = new MessageBoxParamsBuilder()
                .setMessage(message)
                .setIcon(IconType.TEXT_PROMPT);
        final TextPromptDialogHostObject textPromptDialogHostObject = new TextPromptDialogHostObject(
                messageBoxManager, builder, javaScriptCallbackSupportForNonJavaScriptThread, javaScriptMessageBoxListenerFactory, jsDialogIdManager);
        initJavaScriptApi(textPromptDialogHostObject);
        return textPromptDialogHostObject;
    }

    ConfirmationDialogHostObject createWarningDialog(final String message) {
        return createConfirmationDialog(new MessageBoxParamsBuilder().setMessage(message).setIcon(IconType.EXCLAMATION));
    }

    public ConfirmationDialogHostObject createYesNoDialog(final String message) {
        return createConfirmationDialog(new MessageBoxParamsBuilder().setMessage(message)
                        .setIcon(IconType.QUESTION).setButtons(ButtonSet.YES_NO));
    }
}
