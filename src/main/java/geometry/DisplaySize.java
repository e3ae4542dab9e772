package geometry;

/**
 * A width and a height in pixels: the screen, or the area a view is placed in (callers also name it Dimensions or Bounds).
 */
public final class DisplaySize {
    public final int width;
    public final int height;

    public DisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
