package geometry;

/**
 * A width and a height in pixels (a screen or the area a view is placed in).
 */
public final class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
