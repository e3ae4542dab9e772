package gesture;

/**
 * A rectangle of the screen, in raw pixels, that a gesture passes through. Edges are inclusive.
 */
public final class GestureBox {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public GestureBox(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public boolean contains(int x, int y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    @Override
    public String toString() {
        return "GestureBox[" + left + ", " + top + ", " + right + ", " + bottom + "]";
    }
}
