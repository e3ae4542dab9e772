// Stand-in for the Intermec/Honeywell virtual wedge API as the agent imports it
// (barcode.settings.CodabarSettings2), which no registry serves: only the members the agent calls.
// The wedge's state is the device's, so every instance sees the same state; it starts enabled.
package barcode.settings;

public class CodabarSettings2 {
    private static boolean enabled = true;

    public boolean isEnabled() throws CodablockSymbology {
        synchronized (CodabarSettings2.class) {
            return enabled;
        }
    }

    public void setEnabled(boolean enable) throws CodablockSymbology {
        synchronized (CodabarSettings2.class) {
            enabled = enable;
        }
    }
}
