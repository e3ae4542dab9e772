/*
 * Writes a package download block by block into a temporary file, and when a block arrives with
 * status RESULT_OK, moves that file over the destination path named in the block. The constructor
 * resolves the temp file location once, creating its parent directories, and then calls start().
 * After that, each finishTransfer opens the temp file through the RandomAccessFileManager, writes
 * the block at its offset, and passes the block on to BaseFileSaver. Cancelling the block channel
 * closes the temp file first and logs any close failure instead of throwing it, so the base
 * cancellation still runs.
 */
package comm.asyncfile;

import app.messagebus.FileDownloadNotifier;
import app.messagebus.MessageBus;
import app.settings.SettingsStorage;
import app.storage2.PathProvider;
import app.util2.FilePermission;
import comm.messages.CommMessageSender;
import comm.messages.FileBlockMsg;
import eventlog.EventLogger;
import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.Unit;
import kotlin.ResultKt;
import strings.StringKey;
import strings.StringRetriever;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Result;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.channels.Channel;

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
      CoroutineScope coroutineScope,
      Channel<MessageView> blockChannel,
      StringRetriever stringRetriever,
      PathProvider environment,
      EventLogger journal,
      FileSaverHelper fileSaverHelper,
      RandomAccessFileManager randomAccessFileManager,
      FileDownloadNotifier packageFileDownloadCompleteNotifier
   ) {
      super(message.getTempFileName(), settingsStorage, messageBus, commMessageSender, fileSaverMap, coroutineScope, blockChannel, packageFileDownloadCompleteNotifier);
      Intrinsics.checkNotNullParameter(messageBus, "messageBus");
      Intrinsics.checkNotNullParameter(commMessageSender, "commMessageSender");
      Intrinsics.checkNotNullParameter(fileSaverMap, "fileSaverMap");
      Intrinsics.checkNotNullParameter(settingsStorage, "settingsStorage");
      Intrinsics.checkNotNullParameter(message, "message");
      Intrinsics.checkNotNullParameter(coroutineScope, "coroutineScope");
      Intrinsics.checkNotNullParameter(blockChannel, "blockChannel");
      Intrinsics.checkNotNullParameter(stringRetriever, "stringRetriever");
      Intrinsics.checkNotNullParameter(environment, "environment");
      Intrinsics.checkNotNullParameter(journal, "journal");
      Intrinsics.checkNotNullParameter(fileSaverHelper, "fileSaverHelper");
      Intrinsics.checkNotNullParameter(randomAccessFileManager, "randomAccessFileManager");
      Intrinsics.checkNotNullParameter(packageFileDownloadCompleteNotifier, "packageFileDownloadCompleteNotifier");
      String tmpFileName = message.getTempFileName();
      Intrinsics.checkNotNullExpressionValue(tmpFileName, "getTmpFileName(...)");
      this.stringRetriever = stringRetriever;
      this.environment = environment;
      this.journal = journal;
      this.fileSaverHelper = fileSaverHelper;
      this.randomAccessFileManager = randomAccessFileManager;
      String tmpFilePath = message.getTempFileName();
      Intrinsics.checkNotNullExpressionValue(tmpFilePath, "getTmpFileName(...)");
      // tmpFile must be set before start() below, because finishTransfer and cancelBlockChannel
      // both use it.
      this.tmpFile = this.resolveFile(tmpFilePath);
      this.start();
   }

   // A bare file name is placed under the sdcard root when external storage is available.
   private final File resolveFile(String filePath) {
      File file = new File(filePath);
      // Directories are made from the path as given, before any re-rooting below.
      this.fileSaverHelper.createParentDirs(filePath);
      if (file.getParent() == null) {
         // Without external storage, the file keeps its bare relative name and only a warning is
         // written to the event log.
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
         Intrinsics.checkNotNullParameter(block, "block");
         // open is called for every block; RandomAccessFileWriter opens a file only when none is
         // open, so later blocks reuse the handle, and a block after a close reopens it.
         this.randomAccessFileManager.open(this.tmpFile.getAbsolutePath());
         // An empty block writes nothing but can still complete the transfer below. Example: a
         // final block of length zero with status RESULT_OK skips the write and goes straight to
         // sync, close and rename.
         if (block.getBlockLength() > 0) {
            this.randomAccessFileManager
               .writeAt(this.tmpFile.getAbsolutePath(), this.getBlockOffset(block), block.getData(), 0, block.getBlockLength());
         }

         if (block.getStatusCode() == FileBlockMsg.RESULT_OK) {
            // Syncing and closing before the rename make sure the moved file holds every written
            // byte and no handle stays open on it.
            this.randomAccessFileManager.sync2(this.tmpFile.getAbsolutePath());
            this.randomAccessFileManager.close(this.tmpFile.getAbsolutePath());
            File file = new File(block.getFilePath());
            Logger log = logger;
            log.debug("Finalizing package installation: {}", file.getAbsolutePath());
            // An existing destination is deleted first; the result is only logged, so a failed
            // delete does not stop the rename attempt.
            if (file.exists()) {
               boolean deleted = this.fileSaverHelper.deleteFile(file);
               String path = file.getAbsolutePath();
               log.debug("Deleted existing file {}: {}", path, deleted);
            }

            // Permissions are set on the temp file before the move, and FileSaverHelper applies
            // them only under its allowed path prefixes.
            this.fileSaverHelper.setPermissions(this.tmpFile, FilePermission.RWU_RWG_RO.getPermission());
            boolean renamed = this.fileSaverHelper.renameFile(this.tmpFile.getAbsolutePath(), file);
            // The rename result is logged but not checked, and super.finishTransfer runs either
            // way.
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
         // The close is wrapped so that any failure is logged instead of thrown, which means
         // super.cancelBlockChannel() always runs.
         this.randomAccessFileManager.close(this.tmpFile.getAbsolutePath());
         result = Unit.INSTANCE;
      } catch (Throwable e) {
         result = ResultKt.createFailure(e);
      }
      Throwable failure = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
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
      // Runs once on class load to create the companion instance and the logger shared by all
      // instances.
      companion = new PackageInstaller2.Companion(null);
      Logger classLogger = LoggerFactory.getLogger(PackageInstaller2.class);
      Intrinsics.checkNotNullExpressionValue(classLogger, "getLogger(...)");
      logger = classLogger;
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }
   }
}
