/*
 * Read-only view of a FileBlockMsg that renames its accessors for the savers: block number reads
 * the offset value, status code and isFinal read the command bits, and total size reads the flags.
 */
package comm.asyncfile;

import comm.messages.FileBlockMsg;

public class MessageView {
   private final FileBlockMsg message;

   MessageView(FileBlockMsg message) {
      this.message = message;
   }

   public int getBlockLength() {
      return this.message.getBlockSize();
   }

   public int getBlockNumber() {
      return this.message.getOffsetValue();
   }

   public byte[] getData() {
      return this.message.getBlockData().getData();
   }

   public String getFilePath() {
      return this.message.getResolvedName();
   }

   public FileBlockMsg getMessage() {
      return this.message;
   }

   public int getStatusCode() {
      return this.message.getCommandBits();
   }

   public int getTotalSize() {
      return this.message.getFlags();
   }

   public boolean isFinal() {
      return this.message.getCommandBits() == FileBlockMsg.RESULT_OK;
   }
}
