package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

/**
 * The numeric ids that scripts hold for the dialogs they show (1, 2, ... in the order of showing),
 * each translated to the message box manager's dialog id once the dialog is sent.
 */
@Singleton
public class JsDialogIdManager {
    private final Map<Integer, String> dialogIds = new HashMap<>();
    private int lastJsId;

    public synchronized int generateJsId() {
        return ++lastJsId;
    }

    public synchronized void addJsIdTranslation(int jsId, String dialogId) {
        dialogIds.put(jsId, dialogId);
    }

    public synchronized boolean hasJsId(int jsId) {
        return dialogIds.containsKey(jsId);
    }

    public synchronized String extractDialogId(int jsId) {
        return dialogIds.get(jsId);
    }
}
