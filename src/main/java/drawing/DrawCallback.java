/*
 * Callbacks for drawing save, clear, permission change with a method code, and errors.
 */
package drawing;

import net.quaritor.drawing.PlaybackState;

public interface DrawCallback {
    void onSave();

    void onClear();

    void onPermissionChanged(PlaybackState permission, int method);

    void onError(String errorMessage);
}
