/*
 * Encodes three display modes as two flags, immediate and item display: NOT_IMMEDIATE sets
 * neither, DISPLAY_PANEL sets only immediate, and DISPLAY_ITEM sets both.
 */
package app.pending;

public enum DisplayMode {
    NOT_IMMEDIATE(false, false),
    DISPLAY_PANEL(true, false),
    DISPLAY_ITEM(true, true),
    ;

    private final boolean isImmediate;
    private final boolean displayItem;

    DisplayMode(boolean isImmediate, boolean displayItem) {
        this.isImmediate = isImmediate;
        this.displayItem = displayItem;
    }

    public boolean isImmediate() {
        return this.isImmediate;
    }

    public boolean shouldDisplayItem() {
        return this.displayItem;
    }
}
