/*
 * Reads and writes one content item in a fixed field order: three counts, an id, two times, five
 * strings, two more times, priority, mime type, flags, a count-prefixed tag list and a revision.
 * Each time field is converted with DateUtils2.fromFileTime on read and DateUtils2.toFileTime on
 * write. Both methods must list the fields in the same order, because moving one shifts every
 * field after it on the other side.
 */
package comm.messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.content.ContentItem;
import app.serial.SerialBuffer;
import app.util2.DateUtils2;

/**
 * Serialize and deserialize content information structures.
 */
public final class ContentInfoSerializer
{
    // fields ....................................................................................
    private static final int VERSION = 4;

    // construction ..............................................................................
    private ContentInfoSerializer ()
    {
    }

    // static ....................................................................................
    public static ContentItem readContentInfo (SerialBuffer sb) throws IOException
    {
        int type = sb.readCount ();
        int subType = sb.readCount ();
        int category = sb.readCount ();
        long id = sb.readLong ();
        long addTime = DateUtils2.fromFileTime (sb.readLong ());
        long modifyTime = DateUtils2.fromFileTime (sb.readLong ());
        // Strings arrive as name, title, path, hash, url; writeContentInfo sends the title right
        // after the name to match.
        String name = sb.readString ();
        String title = sb.readString ();
        String path = sb.readString ();
        String hash = sb.readString ();
        String url = sb.readString ();
        long startTime = DateUtils2.fromFileTime (sb.readLong ());
        long endTime = DateUtils2.fromFileTime (sb.readLong ());
        int priority = sb.readCount ();
        String mimeType = sb.readString ();
        int flags = sb.readCount ();
        List<String> tags = new ArrayList<> ();
        int tagCount = sb.readCount ();

        for (int i = 0; i < tagCount; i++)
        {
            tags.add (sb.readString ());
        }

        int revision = sb.readCount ();
        // fullUpdate comes from bit 0 of flags and startup from bit 2 of priority: priority 5
        // (binary 101) gives startup true, while priority 3 (binary 011) gives false.
        boolean fullUpdate = (flags & 1) == 1;
        boolean startup = (priority & 4) == 4;

        // The received time is the local clock at decode time, not a value from the wire.
        long receivedTime = DateUtils2.getCurrentMillis ();

        return ContentItem.create (type, subType, addTime, modifyTime, name, path, hash, url,
                startTime, endTime, priority, tags, revision, title, id, category, mimeType,
                fullUpdate, false, startup, receivedTime);
    }

    public static void writeContentInfo (SerialBuffer sb, ContentItem item) throws IOException
    {
        int type = item.getType ();
        int subType = item.getSubType ();
        int category = item.getCategory ();
        long id = item.getId ();
        long addTime = DateUtils2.toFileTime (item.getAddedTime ());
        long modifyTime = DateUtils2.toFileTime (item.getModifiedTime ());
        String name = item.getName ();
        String path = item.getPath ();
        String hash = item.getHash ();
        String url = item.getUrl ();
        long startTime = DateUtils2.toFileTime (item.getStartTime ());
        long endTime = DateUtils2.toFileTime (item.getEndTime ());
        int priority = item.getPriority ();
        String mimeType = item.getMimeType ();
        // flags is always written as 0, so an item read back from this output gets fullUpdate
        // false whatever the original held.
        int flags = 0;
        int revision = item.getRevision ();

        sb.writeCount (type);
        sb.writeCount (subType);
        sb.writeCount (category);
        sb.writeLong (id);
        sb.writeLong (addTime);
        sb.writeLong (modifyTime);
        sb.writeString (name);
        sb.writeString (item.getTitle ());
        sb.writeString (path);
        sb.writeString (hash);
        sb.writeString (url);
        sb.writeLong (startTime);
        sb.writeLong (endTime);
        sb.writeCount (priority);
        sb.writeString (mimeType);
        sb.writeCount (flags);

        // tags

        List<String> tags = item.getTags ();

        // A null tag list is written as count 0, which readContentInfo turns into an empty list
        // rather than null.
        if (tags == null)
        {
            sb.writeCount (0);
        }
        else
        {
            sb.writeCount (tags.size ());

            for (String tag : tags)
            {
                sb.writeString (tag);
            }
        }

        // Revision is the last field; readContentInfo reads it only after all the tags, so the
        // written count must match the number of tags written.
        sb.writeCount (revision);
    }
}
