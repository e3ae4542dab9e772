/*
 * Carries a list of content item descriptions with a sequence number and flags; bit 0 of flags
 * marks the list as partial. readBody rebuilds the list from a count-prefixed run of items and
 * writeBody emits the same layout, each item going through ContentInfoSerializer, so both
 * directions share one item format.
 */
package comm.messages;

import com.google.inject.Inject;

import app.content.ContentItem;
import app.serial.SerialBuffer;
import net.quaritor.comm.CommMsg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Content state request / response message.
 */
public class ContentInfoMsg extends CommMsg
{
    // fields ....................................................................................
    private static final int FLAG_PARTIAL = 0x00000001;

    private int sequence;
    private int flags;
    private List<ContentItem> contents = new ArrayList<ContentItem> ();

    // construction ..............................................................................
    @Inject
    public ContentInfoMsg ()
    {
        super (80);
    }

    /**
     * Creates a message with the given flags, sequence and contents.
     */
    ContentInfoMsg(int flags, int sequence, List<ContentItem> contents)
    {
        super (80);
        this.flags = flags;
        this.sequence = sequence;
        this.contents = contents;
    }

    // properties ................................................................................

    public List<ContentItem> getContents ()
    {
        return contents;
    }

    public boolean isComplete ()
    {
        // Complete means bit 0 is clear: flags 0 or 2 give true, flags 1 or 3 give false.
        return (flags & FLAG_PARTIAL) == 0;
    }

    public void setContents (List<ContentItem> contents)
    {
        this.contents = contents;
    }

    // methods ...................................................................................

    @Override
    protected boolean readBody (SerialBuffer sb) throws IOException
    {
        // Clearing first makes a reused message hold only the newly read items; it also empties a
        // list handed in through setContents or the constructor.
        contents.clear ();

        sequence = sb.readCount ();
        flags = sb.readCount ();
        // The count read here drives the loop; a count of zero leaves the list empty.
        int count = sb.readCount ();

        for (int i = 0; i < count; i++)
        {
            ContentItem item = ContentInfoSerializer.readContentInfo (sb);
            contents.add (item);
        }

        return true;
    }

    @Override
    protected boolean writeBody (SerialBuffer sb) throws IOException
    {
        sb.writeCount (sequence);
        sb.writeCount (flags);
        // The size is written before the items so readBody knows how many to read back.
        sb.writeCount (contents.size ());

        for (ContentItem item : contents)
        {
            ContentInfoSerializer.writeContentInfo (sb, item);
        }

        return true;
    }

    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ("CommContentInfoMsg");

        for (ContentItem item : contents)
        {
            sb.append ('\n').append (item);
        }

        return sb.toString ();
    }
}
