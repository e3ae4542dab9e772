/*
 * Builds the FileSaver for a new file transfer, choosing between two implementations from the
 * first block message. A message that is streamed, while the content library version checker
 * reports a supported version, gets a ContentDownloader; every other message gets a
 * PackageInstaller2 that writes through the given RandomAccessFileManager. Both kinds receive the
 * factory's injected collaborators and the caller's shared saver map. Each also gets a fresh
 * coroutine scope and block channel of its own, so no two savers share a scope or a channel.
 */
package comm.asyncfile;

import app.catalog.provider.CatalogSource;
import app.messagebus.FileDownloadNotifier;
import app.messagebus.MessageBus;
import app.settings.SettingsStorage;
import app.storage2.PathProvider;
import com.google.inject.Inject;
import comm.messages.CommMessageSender;
import comm.messages.FileBlockMsg;
import contentlibrary.ContentLibraryDownloader;
import contentlibrary.ContentLibraryVersionChecker;
import eventlog.EventLogger;
import kotlin.jvm.internal.Intrinsics;
import java.util.Map;
import strings.StringRetriever;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ChannelKt;

public class FileSaverFactory {
   private final MessageBus messageBus;
   private final CommMessageSender commMessageSender;
   private final SettingsStorage settingsStorage;
   private final PathProvider environment;
   private final EventLogger journal;
   private final FileSaverHelper fileSaverHelper;
   private final StringRetriever stringRetriever;
   private final ContentLibraryVersionChecker contentLibraryUtils;
   private final ContentLibraryDownloader contentLibraryDownloader;
   private final CatalogSource dispatcherProvider;
   private final FileDownloadNotifier packageFileDownloadCompleteNotifier;

   @Inject
   public FileSaverFactory(
      StringRetriever stringRetriever,
      PathProvider environment,
      EventLogger journal,
      MessageBus messageBus,
      CommMessageSender commMessageSender,
      FileSaverHelper fileSaverHelper,
      ContentLibraryVersionChecker contentLibraryUtils,
      ContentLibraryDownloader contentLibraryDownloader,
      SettingsStorage settingsStorage,
      CatalogSource dispatcherProvider,
      FileDownloadNotifier packageFileDownloadCompleteNotifier
   ) {
      super();
      Intrinsics.checkNotNullParameter(stringRetriever, "stringRetriever");
      Intrinsics.checkNotNullParameter(environment, "environment");
      Intrinsics.checkNotNullParameter(journal, "journal");
      Intrinsics.checkNotNullParameter(messageBus, "messageBus");
      Intrinsics.checkNotNullParameter(commMessageSender, "commMessageSender");
      Intrinsics.checkNotNullParameter(fileSaverHelper, "fileSaverHelper");
      Intrinsics.checkNotNullParameter(contentLibraryUtils, "contentLibraryUtils");
      Intrinsics.checkNotNullParameter(contentLibraryDownloader, "contentLibraryDownloader");
      Intrinsics.checkNotNullParameter(settingsStorage, "settingsStorage");
      Intrinsics.checkNotNullParameter(dispatcherProvider, "dispatcherProvider");
      Intrinsics.checkNotNullParameter(packageFileDownloadCompleteNotifier, "packageFileDownloadCompleteNotifier");
      this.stringRetriever = stringRetriever;
      this.environment = environment;
      this.journal = journal;
      this.messageBus = messageBus;
      this.commMessageSender = commMessageSender;
      this.fileSaverHelper = fileSaverHelper;
      this.contentLibraryUtils = contentLibraryUtils;
      this.contentLibraryDownloader = contentLibraryDownloader;
      this.settingsStorage = settingsStorage;
      this.dispatcherProvider = dispatcherProvider;
      this.packageFileDownloadCompleteNotifier = packageFileDownloadCompleteNotifier;
   }

   /**
    * This path takes no RandomAccessFileManager; its blocks go to the shared
    * ContentLibraryDownloader.
    */
   private final FileSaver createContentDownloader(FileBlockMsg message, Map<String, FileSaver> fileSaverMap) {
      // Each saver gets a new scope built from a SupervisorJob plus the context returned by
      // dispatcherProvider.unavailableCatalog(), so a failing child coroutine does not cancel its
      // siblings. The channel has capacity Integer.MAX_VALUE, which kotlinx.coroutines treats as
      // unlimited, so sending a block never waits for buffer space.
      return new ContentDownloader(
         this.messageBus,
         this.commMessageSender,
         fileSaverMap,
         this.settingsStorage,
         CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(this.dispatcherProvider.unavailableCatalog())),
         ChannelKt.Channel(Integer.MAX_VALUE, BufferOverflow.SUSPEND, null),
         message,
         this.contentLibraryDownloader,
         this.packageFileDownloadCompleteNotifier
      );
   }

   private final FileSaver createPackageInstaller(FileBlockMsg message, Map<String, FileSaver> fileSaverMap, RandomAccessFileManager randomAccessFileManager) {
      // The scope and channel are built the same way as on the content path; the
      // RandomAccessFileManager is the one the router created for this temp file name.
      return new PackageInstaller2(
         this.messageBus,
         this.commMessageSender,
         fileSaverMap,
         this.settingsStorage,
         message,
         CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(this.dispatcherProvider.unavailableCatalog())),
         ChannelKt.Channel(Integer.MAX_VALUE, BufferOverflow.SUSPEND, null),
         this.stringRetriever,
         this.environment,
         this.journal,
         this.fileSaverHelper,
         randomAccessFileManager,
         this.packageFileDownloadCompleteNotifier
      );
   }

   public final FileSaver createSaver(RandomAccessFileManager randomAccessFileManager, Map<String, FileSaver> fileSaverMap, FileBlockMsg message) {
      Intrinsics.checkNotNullParameter(randomAccessFileManager, "randomAccessFileManager");
      Intrinsics.checkNotNullParameter(fileSaverMap, "fileSaverMap");
      Intrinsics.checkNotNullParameter(message, "message");
      // Example: a streamed message with a supported version goes to createContentDownloader,
      // while the same message with an unsupported version, or any message that is not streamed,
      // becomes a PackageInstaller2.
      return this.isContentLibraryMessage(message)
         ? this.createContentDownloader(message, fileSaverMap)
         : this.createPackageInstaller(message, fileSaverMap, randomAccessFileManager);
   }

   private final boolean isContentLibraryMessage(FileBlockMsg message) {
      // Both conditions must hold, and isStreamed is checked first, so the version checker is
      // consulted only for streamed messages.
      return message.isStreamed() && this.contentLibraryUtils.isSupportedVersion();
   }
}
