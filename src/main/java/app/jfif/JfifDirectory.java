/*
 * Holds the fields read from a JFIF segment as a metadata directory and supplies their display
 * names and a descriptor for rendering them.
 */
package app.jfif;

import java.util.HashMap;
import com.drew.metadata.Directory;

public class JfifDirectory extends Directory {
    /**
     * Each key is a tag id that equals the byte offset of its value in the segment, so these ids
     * must match the setInt calls in JfifReader.
     */
    private static final HashMap<Integer,String> TAG_NAMES;

    static
    {
        TAG_NAMES = new HashMap<Integer, String>();

        TAG_NAMES.put(5, "Version");
        TAG_NAMES.put(7, "Resolution Units");
        TAG_NAMES.put(10, "Y Resolution");
        TAG_NAMES.put(8, "X Resolution");
        TAG_NAMES.put(12, "Thumbnail Width Pixels");
        TAG_NAMES.put(13, "Thumbnail Height Pixels");
    }
    
    public JfifDirectory()
    {
        setDescriptor(new JfifDescriptor(this));
    }

    @Override
    public String getName()
    {
        return "JFIF";
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap()
    {
        return TAG_NAMES;
    }
}
