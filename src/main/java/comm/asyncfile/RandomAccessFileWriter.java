/*
 * Holds at most one RandomAccessFile at a time, opened in "rw" mode, which creates the file if it
 * is missing; only open reads the filename argument.
 */
package comm.asyncfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileWriter implements RandomAccessFileManager {
   private static final String MODE = "rw";
   private RandomAccessFile file;

   @Override
   public void close(String filename) throws IOException {
      if (this.file != null) {
         this.file.close();
         this.file = null;
      }

   }

   @Override
   public void open(String filename) throws FileNotFoundException {
      // Opening again while a file is open does nothing, even for a different name.
      if (this.file == null) {
         this.file = new RandomAccessFile(filename, "rw");
      }

   }

   @Override
   public void sync2(String filename) throws IOException {
      // Requires a prior open, like writeAt; with no open file the field is null.
      this.file.getFD().sync();
   }

   @Override
   public void writeAt(String filename, long offset, byte[] data, int start, int length) throws IOException {
      this.file.seek(offset);
      this.file.write(data, start, length);
   }
}
