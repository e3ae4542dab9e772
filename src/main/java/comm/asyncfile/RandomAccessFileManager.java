/*
 * Contract for writing a named file at arbitrary offsets: open it, write at an offset, sync to the
 * device, and close.
 */
package comm.asyncfile;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface RandomAccessFileManager {
   void close(String filename) throws IOException;

   void open(String filename) throws FileNotFoundException;

   void sync2(String filename) throws IOException;

   void writeAt(String filename, long offset, byte[] data, int start, int length) throws IOException;
}
