/*
 * Maps the four run time tag IDs, 1 through 4, to display names for y and names the directory
 * "Apple Run Time" for o. The constructor passes an AppleRunTimeDescriptor for this directory to
 * the inherited G.
 */
package metadata.makernote;

import java.util.HashMap;
import com.drew.metadata.Directory;

/**
 * Apple Run Time tag mappings.
 */
public class AppleRunTimeDirectory extends Directory {

    /**
     * Protected, unlike the makernote map, so subclasses and classes in this package can read or
     * extend the same shared instance.
     */
    protected static final HashMap<Integer, String> TAG_NAMES = new HashMap<Integer, String>();

    static {
        TAG_NAMES.put(1, "Flags");
        TAG_NAMES.put(2, "Epoch");
        TAG_NAMES.put(3, "Scale");
        TAG_NAMES.put(4, "Value");
    }

    public AppleRunTimeDirectory() {
        super.G(new AppleRunTimeDescriptor(this));
    }

    @Override
    public String o() {
        return "Apple Run Time";
    }

    @Override
    protected HashMap<Integer, String> y() {
        return TAG_NAMES;
    }
}
