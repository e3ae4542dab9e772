/*
 * Carries one block of a content file transfer: file id and version, block counters, block size
 * and the block bytes. readBody and writeBody are the two halves of one wire format and must keep
 * the same field order, six counts followed by the data buffer. Each read replaces the data field
 * with a new buffer, and clearData empties whichever buffer is current.
 */
package comm.messages;

import com.google.inject.Inject;

import app.serial.SerialBuffer;
import net.quaritor.comm.CommMsg;

import java.io.IOException;

/**
 * Content data message.
 */
public class ContentBlockMsg extends CommMsg
{
    // fields ....................................................................................
    private int status;
    private int fileId;
    private int fileVersion;
    private int totalBlocks;
    private int currentBlock;
    private int blockSize;
    private SerialBuffer data = new SerialBuffer ();

    // construction ..............................................................................
    @Inject
    public ContentBlockMsg ()
    {
        super (25);
    }

    // properties ................................................................................

    public void clearData ()
    {
        data.clear ();
    }

    public int getBlockSize ()
    {
        return blockSize;
    }

    public SerialBuffer getData ()
    {
        return data;
    }

    public int getCurrentBlock ()
    {
        return currentBlock;
    }

    public int getFileId ()
    {
        return fileId;
    }

    public int getFileVersion ()
    {
        return fileVersion;
    }

    public int getTotalBlocks ()
    {
        return totalBlocks;
    }

    // methods ...................................................................................

    @Override
    protected boolean readBody (SerialBuffer sb) throws IOException
    {
        // status is read and written but has no getter, so outside code sees it only through
        // toString.
        status = sb.readCount ();
        fileId = sb.readCount ();
        fileVersion = sb.readCount ();
        totalBlocks = sb.readCount ();
        currentBlock = sb.readCount ();
        blockSize = sb.readCount ();
        // The bytes left after the six counts are taken as the block payload via copyBuffer, so
        // the data must stay last in the body.
        data = sb.copyBuffer ();

        return true;
    }

    @Override
    protected boolean writeBody (SerialBuffer sb) throws IOException
    {
        sb.writeCount (status);
        sb.writeCount (fileId);
        sb.writeCount (fileVersion);
        sb.writeCount (totalBlocks);
        sb.writeCount (currentBlock);
        sb.writeCount (blockSize);
        sb.writeBufferCopy (data);

        return true;
    }

    @Override
    public String toString ()
    {
        // Only the payload's limit is printed, not its bytes.
        return "CommContentBlockMsg{" +
                "status=" + status +
                ", fileId=" + fileId +
                ", fileVersion=" + fileVersion +
                ", totalBlocks=" + totalBlocks +
                ", currentBlock=" + currentBlock +
                ", blockSize=" + blockSize +
                ", dataSize=" + data.getLimit() +
                '}';
    }

}
