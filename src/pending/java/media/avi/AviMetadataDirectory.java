/*
 * Metadata directory for AVI files. A static map gives display names for nine tag ids: eight cover
 * stream, codec, size and duration facts, and one covers the original date/time. The constructor
 * attaches an AviDescriptor bound to this instance. getName and getTagNameMap give the Directory
 * base class the group name and the shared map.
 */
package media.avi;

import metadata.Directory;

import java.util.HashMap;

public class AviMetadataDirectory extends Directory
{
    private static final HashMap<Integer, String> tagNames = new HashMap<Integer, String>();

    static
    {
        tagNames.put(0x0001, "Frames Per Second");
        tagNames.put(0x0002, "Samples Per Second");
        tagNames.put(0x0003, "Duration");
        tagNames.put(0x0004, "Video Codec");
        tagNames.put(0x0005, "Audio Codec");
        tagNames.put(0x0006, "Width");
        tagNames.put(0x0007, "Height");
        tagNames.put(0x0008, "Stream Count");
        tagNames.put(0x0140, "Date/Time Original");
    }

    public AviMetadataDirectory()
    {
        setDescriptor(new AviDescriptor(this));
    }

    @Override
    public String getName()
    {
        return "AVI";
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap()
    {
        return tagNames;
    }
}
