package app.messagebox.listener;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;

/**
 * Told how a message box ended, with the text the user typed (null where the box has no text
 * prompt).
 */
public interface MessageBoxListener {
    void processResult(DialogResultType result, String inputText);
}
