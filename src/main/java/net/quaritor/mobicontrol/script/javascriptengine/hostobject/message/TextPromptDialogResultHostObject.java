/*
 * Carries the outcome of a closed text-prompt dialog: the base result data plus the prompt's text
 * contents, which script reads as inputText.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import app.dialog.MessageBoxParams;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

public class TextPromptDialogResultHostObject extends BaseDialogResultHostObject {

    /**
     * Fixed at construction, so every read of inputText returns the same string.
     */
    private final String textPromptContents;

    TextPromptDialogResultHostObject(DialogResultType result, MessageBoxParams dialogParams, int jsDialogId, String textPromptContents) {
        super(result, dialogParams, jsDialogId);
        this.textPromptContents = textPromptContents;
    }

    @JavaScriptGetter("inputText")
    public String getTextPromptContents() {
        return textPromptContents;
    }
}
