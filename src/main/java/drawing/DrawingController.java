package drawing;

import android.view.MotionEvent;

import net.quaritor.drawing.PlaybackState;

/**
 * Control surface for drawing: interactive and locked state, touch handling through a TouchFilter,
 * callbacks, tool mode with brush, color, opacity and brush size, undo, redo, save and reset.
 * setLocked is deprecated.
 */
public interface DrawingController {
    void setInteractive(boolean status);

    boolean isInteractive();

    @Deprecated
    void setLocked(boolean locked);

    boolean isEnabled();

    boolean hasContent();

    void setFilter(TouchFilter filter);

    void addCallback(DrawCallback callback, boolean offerIt);

    boolean handleTouch(MotionEvent event);

    void setMode(DrawMode mode, int brush);

    void setColor(int color);

    void setOpacity(int alpha);

    void setBrushSize(int size);

    void undo();

    void redo();

    boolean canUndo();

    void save();

    void reset();

    PlaybackState getPermissionManager();
}
