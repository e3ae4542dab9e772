/*
 * Maps the four Ricoh makernote tag IDs, written in hex, to display names returned by y, and names
 * the directory for o. The constructor passes a RicohMakernoteDescriptor to the inherited G. That
 * descriptor's f defers every tag to the inherited behavior.
 */
package metadata.makernote;

import java.util.HashMap;
import com.drew.metadata.Directory;

/**
 * Ricoh Makernote tag mappings.
 */
public class RicohMakernoteDirectory extends Directory {
    private static final HashMap<Integer, String> TAG_NAMES =
            new HashMap<Integer, String>();

    static {
        TAG_NAMES.put(0x0001, "Makernote Data Type");
        TAG_NAMES.put(0x0002, "Version");
        TAG_NAMES.put(0x0E00, "Print Image Matching (PIM) Info");
        TAG_NAMES.put(0x2001, "Ricoh Camera Info Makernote Sub-IFD");
    }

    public RicohMakernoteDirectory() {
        super.G(new RicohMakernoteDescriptor(this));
    }

    @Override
    public String o() {
        return "Ricoh Makernote";
    }

    @Override
    protected HashMap<Integer, String> y() {
        return TAG_NAMES;
    }
}
