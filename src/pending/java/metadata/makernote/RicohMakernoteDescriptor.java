package metadata.makernote;

import com.drew.metadata.TagDescriptor;

/**
 * Ricoh Makernote tag descriptions.
 */
public class RicohMakernoteDescriptor extends TagDescriptor<RicohMakernoteDirectory> {

    /**
     * The descriptor is bound to the directory whose tags it describes.
     */
    public RicohMakernoteDescriptor(RicohMakernoteDirectory directory) {
        super(directory);
    }

    @Override
    public String f(int tagType) {
        // Falls back to the default description for every tag
        return super.f(tagType);
    }
}
