package drawing;

/**
 * Drawing targets, annotations or whiteboard, each tied to an integer mode code.
 */
public enum DrawSurface {
    ANNOTATIONS(1),
    WHITEBOARD(2);

    private final int mode;

    DrawSurface(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
