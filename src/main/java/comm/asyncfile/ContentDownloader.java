/*
 * Saves a streamed download by handing each received block to a ContentLibraryDownloader, then
 * letting BaseFileSaver finish its own handling of that block. The constructor passes the
 * message's temp file name, the shared saver map, the coroutine scope and the block channel up to
 * the base class, stores the message and downloader, and only then calls start(). A write error is
 * reported to the downloader through logWriteError before the base class logs it.
 */
package comm.asyncfile;

import app.messagebus.FileDownloadNotifier;
import app.messagebus.MessageBus;
import app.settings.SettingsStorage;
import comm.messages.CommMessageSender;
import comm.messages.FileBlockMsg;
import contentlibrary.ContentLibraryDownloader;
import kotlin.jvm.internal.Intrinsics;
import java.util.Map;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.channels.Channel;

public final class ContentDownloader extends BaseFileSaver {
   private final ContentLibraryDownloader contentLibraryDownloader;
   private final FileBlockMsg message;

   public ContentDownloader(
      MessageBus messageBus,
      CommMessageSender commMessageSender,
      Map<String, FileSaver> fileSaverMap,
      SettingsStorage settingsStorage,
      CoroutineScope coroutineScope,
      Channel<MessageView> blockChannel,
      FileBlockMsg message,
      ContentLibraryDownloader contentLibraryDownloader,
      FileDownloadNotifier packageFileDownloadCompleteNotifier
   ) {
      super(message.getTempFileName(), settingsStorage, messageBus, commMessageSender, fileSaverMap, coroutineScope, blockChannel, packageFileDownloadCompleteNotifier);
      Intrinsics.checkNotNullParameter(messageBus, "messageBus");
      Intrinsics.checkNotNullParameter(commMessageSender, "commMessageSender");
      Intrinsics.checkNotNullParameter(fileSaverMap, "fileSaverMap");
      Intrinsics.checkNotNullParameter(settingsStorage, "settingsStorage");
      Intrinsics.checkNotNullParameter(coroutineScope, "coroutineScope");
      Intrinsics.checkNotNullParameter(blockChannel, "blockChannel");
      Intrinsics.checkNotNullParameter(message, "message");
      Intrinsics.checkNotNullParameter(contentLibraryDownloader, "contentLibraryDownloader");
      Intrinsics.checkNotNullParameter(packageFileDownloadCompleteNotifier, "packageFileDownloadCompleteNotifier");
      String tmpFileName = message.getTempFileName();
      Intrinsics.checkNotNullExpressionValue(tmpFileName, "getTmpFileName(...)");
      this.message = message;
      this.contentLibraryDownloader = contentLibraryDownloader;
      // start() comes last so that the message and downloader fields are already set whenever the
      // overridden methods first run.
      this.start();
   }

   @Override
   protected void finishTransfer(MessageView block, long totalBlockCount) {
      try {
         Intrinsics.checkNotNullParameter(block, "block");
         // A block with no payload (length zero or less) is not forwarded to the downloader; only
         // the base class sees it.
         if (block.getBlockLength() <= 0) {
            super.finishTransfer(block, totalBlockCount);
            return;
         }
         // The downloader is told the download is complete only when this block's status equals
         // RESULT_OK; any other status passes false.
         boolean isComplete = block.getStatusCode() == FileBlockMsg.RESULT_OK;
         ContentLibraryDownloader downloader = this.contentLibraryDownloader;
         long offset = this.getBlockOffset(block);
         byte[] data = block.getData();
         Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
         downloader.onBlockReceived(offset, data, block.getBlockLength(), isComplete);
         super.finishTransfer(block, totalBlockCount);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   protected void logWriteError(Exception e) {
      Intrinsics.checkNotNullParameter(e, "e");
      String errorMessage = e.getMessage();
      // A null exception message is replaced by a fixed reason, so the downloader always gets
      // text; the length passed comes from the message this saver was created with, not from a
      // failing block.
      String reason = errorMessage != null ? errorMessage : "Download terminated unexpectedly";
      this.contentLibraryDownloader.onDownloadFailed(this.message.getBlockLength(), reason);
      super.logWriteError(e);
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Because T is erased, the cast checks nothing and the original throwable propagates as it
      // is; the RuntimeException return type only lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
