/*
 * Names the Apple makernote directory and maps its numeric tag IDs to display names. y returns
 * that shared static map and o returns the directory name. The constructor passes a new
 * AppleMakernoteDescriptor built on this directory to the inherited G.
 */
package metadata.makernote;

import java.util.HashMap;
import com.drew.metadata.Directory;

/**
 * Apple Makernote tag mappings.
 */
public class AppleMakernoteDirectory extends Directory {

    /**
     * Filled once by the static block; y returns this same instance, so every directory object
     * shares it.
     */
    private static final HashMap<Integer, String> TAG_NAMES = new HashMap<Integer, String>();

    static {
        TAG_NAMES.put(3, "Run Time");
        TAG_NAMES.put(8, "Acceleration Vector");
        TAG_NAMES.put(10, "HDR Image Type");
        TAG_NAMES.put(11, "Burst UUID");
        TAG_NAMES.put(17, "Content Identifier");
        TAG_NAMES.put(21, "Image Unique ID");
        TAG_NAMES.put(23, "Live Photo ID");
    }

    public AppleMakernoteDirectory() {
        G(new AppleMakernoteDescriptor(this));
    }

    @Override
    public String o() {
        return "Apple Makernote";
    }

    @Override
    protected HashMap<Integer, String> y() {
        return TAG_NAMES;
    }
}
