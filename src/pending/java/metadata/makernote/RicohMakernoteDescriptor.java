package metadata.makernote;

/**
 * Ricoh Makernote tag descriptions.
 */
public class RicohMakernoteDescriptor extends b8.i_2<RicohMakernoteDirectory> {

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
