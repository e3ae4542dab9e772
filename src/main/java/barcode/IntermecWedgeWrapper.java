/*
 * Reads or sets the wedge flag through a new CodabarSettings2 on each call. CodablockSymbology
 * failures propagate to callers such as RemoteScannerManager.
 */
package barcode;

import barcode.settings.CodablockSymbology;
import barcode.settings.CodabarSettings2;

/**
 * Wrapper class for Intermec Wedge API.
 */
public class IntermecWedgeWrapper {
    public boolean isWedgeEnabled() throws CodablockSymbology {
        return new CodabarSettings2().isEnabled();
    }

    public void setWedgeEnabled(final boolean wedgeEnabled) throws CodablockSymbology {
        new CodabarSettings2().setEnabled(wedgeEnabled);
    }
}
