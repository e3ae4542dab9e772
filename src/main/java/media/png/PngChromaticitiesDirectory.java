/*
 * Describes the PNG chromaticities metadata group for the metadata-extractor library. Eight
 * integer tag ids name the x and y coordinates of the white point and of the red, green and blue
 * primaries. A static map turns each id into a display name. The constructor attaches a generic
 * TagDescriptor bound to this directory, and the overrides give the Directory base class the group
 * name and the map.
 */
package media.png;

import com.drew.metadata.Directory;
import com.drew.metadata.TagDescriptor;

import java.util.HashMap;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class PngChromaticitiesDirectory extends Directory
{
    public static final int TAG_WHITE_POINT_X = 1;
    public static final int TAG_WHITE_POINT_Y = 2;
    public static final int TAG_RED_X = 3;
    public static final int TAG_RED_Y = 4;
    public static final int TAG_GREEN_X = 5;
    public static final int TAG_GREEN_Y = 6;
    public static final int TAG_BLUE_X = 7;
    public static final int TAG_BLUE_Y = 8;

    // Filled once in the static block and shared by every instance; an id not put here has no
    // name.
    private static final HashMap<Integer, String> tagNameMap = new HashMap<Integer, String>();

    static
    {
        tagNameMap.put(TAG_WHITE_POINT_X, "White Point X");
        tagNameMap.put(TAG_WHITE_POINT_Y, "White Point Y");
        tagNameMap.put(TAG_RED_X, "Red X");
        tagNameMap.put(TAG_RED_Y, "Red Y");
        tagNameMap.put(TAG_GREEN_X, "Green X");
        tagNameMap.put(TAG_GREEN_Y, "Green Y");
        tagNameMap.put(TAG_BLUE_X, "Blue X");
        tagNameMap.put(TAG_BLUE_Y, "Blue Y");
    }

    public PngChromaticitiesDirectory()
    {
        setDescriptor(new TagDescriptor<PngChromaticitiesDirectory>(this));
    }

    @Override
    public String getName()
    {
        return "PNG Chromaticities";
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap()
    {
        return tagNameMap;
    }
}
