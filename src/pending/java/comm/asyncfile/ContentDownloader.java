package comm.asyncfile;

import app.messagebus.FileDownloadNotifier;
import app.messagebus.MessageBus;
import app.settings.SettingsStorage;
import comm.messages.CommMessageSender;
import comm.messages.FileBlockMsg;
import contentlibrary.ContentLibraryDownloader;
import app.collections.t_2;
import java.util.Map;
import ui.p0_2;

public final class ContentDownloader extends BaseFileSaver {
   private final ContentLibraryDownloader contentLibraryDownloader;
   private final FileBlockMsg message;

   public ContentDownloader(
      MessageBus messageBus,
      CommMessageSender commMessageSender,
      Map<String, FileSaver> fileSaverMap,
      SettingsStorage settingsStorage,
      p0_2 coroutineScope,
      wi.g_2<MessageView> blockChannel,
      FileBlockMsg message,
      ContentLibraryDownloader contentLibraryDownloader,
      FileDownloadNotifier packageFileDownloadCompleteNotifier
   ) {
      t_2.f(messageBus, "messageBus");
      t_2.f(commMessageSender, "commMessageSender");
      t_2.f(fileSaverMap, "fileSaverMap");
      t_2.f(settingsStorage, "settingsStorage");
      t_2.f(coroutineScope, "coroutineScope");
      t_2.f(blockChannel, "blockChannel");
      t_2.f(message, "message");
      t_2.f(contentLibraryDownloader, "contentLibraryDownloader");
      t_2.f(packageFileDownloadCompleteNotifier, "packageFileDownloadCompleteNotifier");
      String tmpFileName = message.getTempFileName();
      t_2.e(tmpFileName, "getTmpFileName(...)");
      super(tmpFileName, settingsStorage, messageBus, commMessageSender, fileSaverMap, coroutineScope, blockChannel, packageFileDownloadCompleteNotifier);
      this.message = message;
      this.contentLibraryDownloader = contentLibraryDownloader;
      this.start();
   }

   @Override
   protected void finishTransfer(MessageView block, long totalBlockCount) {
      try {
         t_2.f(block, "block");
         if (block.getBlockLength() <= 0) {
            return;
         }
         boolean isComplete = block.getStatusCode() == 200;
         ContentLibraryDownloader downloader = this.contentLibraryDownloader;
         long offset = this.getBlockOffset(block);
         byte[] data = block.getData();
         t_2.e(data, "getData(...)");
         downloader.onBlockReceived(offset, data, block.getBlockLength(), isComplete);
         super.finishTransfer(block, totalBlockCount);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   protected void logWriteError(Exception e) {
      t_2.f(e, "e");
      String errorMessage = e.getMessage();
      String reason = errorMessage != null ? errorMessage : "Download terminated unexpectedly";
      this.contentLibraryDownloader.onDownloadFailed(this.message.getBlockLength(), reason);
      super.logWriteError(e);
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
