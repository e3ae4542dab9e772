package net.quaritor.mobicontrol.admin;

/**
 * The admin mode gesture's boxes, as fractions of the display's width and height: a strip along
 * the left edge (below the top quarter), a strip along the top edge (the middle half), and a strip
 * along the right edge (below the top quarter). The gesture runs left, top, right.
 */
public class AdminModeGesturePresetProvider {
    static final float EDGE = 0.1f;
    static final float QUARTER = 0.25f;

    public float getLeftBoxTopPercentage() {
        return QUARTER;
    }

    public float getLeftBoxRightPercentage() {
        return EDGE;
    }

    public float getTopBoxLeftPercentage() {
        return QUARTER;
    }

    public float getTopBoxRightPercentage() {
        return 1f - QUARTER;
    }

    public float getTopBoxBottomPercentage() {
        return EDGE;
    }

    public float getRightBoxLeftPercentage() {
        return 1f - EDGE;
    }

    public float getRightBoxTopPercentage() {
        return QUARTER;
    }
}
