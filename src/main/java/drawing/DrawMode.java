package drawing;

/**
 * Tool modes a drawing surface can be in: pen, erase or laser.
 */
public enum DrawMode {
    DRAW_MODE_PEN,
    DRAW_MODE_ERASE,
    DRAW_MODE_LASER
}
