// Stand-in for the Intermec/Honeywell barcode reader API's failure (barcode.settings.CodablockSymbology
// as the agent imports it), which no registry serves. The stand-in wedge never throws it.
package barcode.settings;

public class CodablockSymbology extends Exception {
    public CodablockSymbology(String message) {
        super(message);
    }
}
