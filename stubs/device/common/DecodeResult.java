package device.common;

/**
 * Stand-in for the Point Mobile device SDK's decode result (a vendor SDK no registry serves):
 * the text of the last read barcode, empty until the scanner service fills it.
 */
public class DecodeResult {
    private String text = "";

    public DecodeResult() {
    }

    /** Clears the result for the next read and gives it back. */
    public DecodeResult recycle() {
        text = "";
        return this;
    }

    @Override
    public String toString() {
        return text;
    }
}
