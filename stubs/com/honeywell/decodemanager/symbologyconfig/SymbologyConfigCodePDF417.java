// Stand-in for a symbology setting of Honeywell's decode manager, which only Honeywell devices carry; member names are the ones the agent calls.
package com.honeywell.decodemanager.symbologyconfig;

public class SymbologyConfigCodePDF417 {
    private boolean enabled;

    /** Enables the symbology. */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}
