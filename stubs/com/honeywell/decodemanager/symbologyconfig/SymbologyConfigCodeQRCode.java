// Stand-in for a symbology setting of Honeywell's decode manager, which only Honeywell devices carry; member names are the ones the agent calls.
package com.honeywell.decodemanager.symbologyconfig;

public class SymbologyConfigCodeQRCode {
    private boolean enabled;
    private int maxLength;
    private int minLength;

    /** Enables the symbology. */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    /** Sets the longest code length read. */
    public void h(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Sets the shortest code length read. */
    public void i(int minLength) {
        this.minLength = minLength;
    }
}
