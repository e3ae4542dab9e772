package comm.asyncfile;

import app.messagebus.FileDownloadNotifier;
import app.messagebus.MessageBus;
import app.settings.SettingsStorage;
import app.storage2.PathProvider;
import app.util2.FilePermission;
import comm.messages.CommMessageSender;
import comm.messages.FileBlockMsg;
import eventlog.EventLogger;
import app.collections.t_2;
import java.io.File;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import qh.e0_2;
import qh.r_2;
import strings.StringKey;
import strings.StringRetriever;
import ui.p0_2;

public final class PackageInstaller2 extends BaseFileSaver {
   private final RandomAccessFileManager randomAccessFileManager;
   private final FileSaverHelper fileSaverHelper;
   private final File tmpFile;
   private final StringRetriever stringRetriever;
   private final EventLogger journal;
   private final PathProvider environment;
   public static final Companion companion;
   private static final Logger logger;

   public PackageInstaller2(
      MessageBus messageBus,
      CommMessageSender commMessageSender,
      Map<String, FileSaver> fileSaverMap,
      SettingsStorage settingsStorage,
      FileBlockMsg message,
      p0_2 coroutineScope,
      wi.g_2<MessageView> blockChannel,
      StringRetriever stringRetriever,
      PathProvider environment,
      EventLogger journal,
      FileSaverHelper fileSaverHelper,
      RandomAccessFileManager randomAccessFileManager,
      FileDownloadNotifier packageFileDownloadCompleteNotifier
   ) {
      t_2.f(messageBus, "messageBus");
      t_2.f(commMessageSender, "commMessageSender");
      t_2.f(fileSaverMap, "fileSaverMap");
      t_2.f(settingsStorage, "settingsStorage");
      t_2.f(message, "message");
      t_2.f(coroutineScope, "coroutineScope");
      t_2.f(blockChannel, "blockChannel");
      t_2.f(stringRetriever, "stringRetriever");
      t_2.f(environment, "environment");
      t_2.f(journal, "journal");
      t_2.f(fileSaverHelper, "fileSaverHelper");
      t_2.f(randomAccessFileManager, "randomAccessFileManager");
      t_2.f(packageFileDownloadCompleteNotifier, "packageFileDownloadCompleteNotifier");
      String tmpFileName = message.getTempFileName();
      t_2.e(tmpFileName, "getTmpFileName(...)");
      super(tmpFileName, settingsStorage, messageBus, commMessageSender, fileSaverMap, coroutineScope, blockChannel, packageFileDownloadCompleteNotifier);
      this.stringRetriever = stringRetriever;
      this.environment = environment;
      this.journal = journal;
      this.fileSaverHelper = fileSaverHelper;
      this.randomAccessFileManager = randomAccessFileManager;
      String tmpFilePath = message.getTempFileName();
      t_2.e(tmpFilePath, "getTmpFileName(...)");
      this.tmpFile = this.resolveFile(tmpFilePath);
      this.start();
   }

   // A bare file name is placed under the sdcard root when external storage is available.
   private final File resolveFile(String filePath) {
      File file = new File(filePath);
      this.fileSaverHelper.createParentDirs(filePath);
      if (file.getParent() == null) {
         if (!this.environment.isExternalStorageAvailable()) {
            StringRetriever retriever = this.stringRetriever;
            String warning = retriever.getString(StringKey.LOG_EVENT_DOWNLOAD_FAILED_SDCARD_WARNING);
            this.journal.logWarning(warning);
         } else {
            file = new File(this.environment.getSdcardRoot(), filePath);
         }
      }

      return file;
   }

   @Override
   protected void finishTransfer(MessageView block, long totalBlockCount) {
      try {
         t_2.f(block, "block");
         this.randomAccessFileManager.open(this.tmpFile.getAbsolutePath());
         if (block.getBlockLength() > 0) {
            this.randomAccessFileManager
               .writeAt(this.tmpFile.getAbsolutePath(), this.getBlockOffset(block), block.getData(), 0, block.getBlockLength());
         }

         if (block.getStatusCode() == 200) {
            this.randomAccessFileManager.sync2(this.tmpFile.getAbsolutePath());
            this.randomAccessFileManager.close(this.tmpFile.getAbsolutePath());
            File file = new File(block.getFilePath());
            Logger log = logger;
            log.debug("Finalizing package installation: {}", file.getAbsolutePath());
            if (file.exists()) {
               boolean deleted = this.fileSaverHelper.deleteFile(file);
               String path = file.getAbsolutePath();
               log.debug("Deleted existing file {}: {}", path, deleted);
            }

            this.fileSaverHelper.setPermissions(this.tmpFile, FilePermission.RWU_RWG_RO.getPermission());
            boolean renamed = this.fileSaverHelper.renameFile(this.tmpFile.getAbsolutePath(), file);
            log.debug("*** Called to renameTo {} to {}. result = {}", new Object[]{this.tmpFile, file, renamed});
         }

         super.finishTransfer(block, totalBlockCount);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   protected void cancelBlockChannel() {
      Object result;
      try {
         this.randomAccessFileManager.close(this.tmpFile.getAbsolutePath());
         result = qh.q_2.constructor_impl(e0_2.a);
      } catch (Throwable e) {
         result = qh.q_2.constructor_impl(r_2.a(e));
      }
      Throwable failure = qh.q_2.exceptionOrNull_impl(result);
      if (failure != null) {
         logger.error("Exception while closing file", failure);
      }

      super.cancelBlockChannel();
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      companion = new PackageInstaller2.Companion(null);
      Logger classLogger = LoggerFactory.getLogger(PackageInstaller2.class);
      t_2.e(classLogger, "getLogger(...)");
      logger = classLogger;
   }

   public static final class Companion {
      public Companion(ii.k_2 marker) {
         this();
      }

      private Companion() {
      }
   }
}
