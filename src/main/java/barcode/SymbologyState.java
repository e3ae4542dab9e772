/*
 * Pairs a Datalogic symbology with a mutable flag, false on creation, which
 * DatalogicScannerManager sets when it turns that symbology on itself.
 */
package barcode;

import com.datalogic.decode.Symbology;

public class SymbologyState {
    private final Symbology symbology;
    private boolean enabled;

    public SymbologyState(Symbology symbology) {
        this.symbology = symbology;
    }

    public Symbology getSymbology() {
        return symbology;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
