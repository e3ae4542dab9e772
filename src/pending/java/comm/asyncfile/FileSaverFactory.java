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
import app.collections.t_2;
import java.util.Map;
import strings.StringRetriever;
import ui.q0_2;
import ui.x2_2;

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
      t_2.f(stringRetriever, "stringRetriever");
      t_2.f(environment, "environment");
      t_2.f(journal, "journal");
      t_2.f(messageBus, "messageBus");
      t_2.f(commMessageSender, "commMessageSender");
      t_2.f(fileSaverHelper, "fileSaverHelper");
      t_2.f(contentLibraryUtils, "contentLibraryUtils");
      t_2.f(contentLibraryDownloader, "contentLibraryDownloader");
      t_2.f(settingsStorage, "settingsStorage");
      t_2.f(dispatcherProvider, "dispatcherProvider");
      t_2.f(packageFileDownloadCompleteNotifier, "packageFileDownloadCompleteNotifier");
      super();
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

   private final FileSaver createContentDownloader(FileBlockMsg message, Map<String, FileSaver> fileSaverMap) {
      return new ContentDownloader(
         this.messageBus,
         this.commMessageSender,
         fileSaverMap,
         this.settingsStorage,
         q0_2.a(x2_2.b(null, 1, null).plus(this.dispatcherProvider.unavailableCatalog())),
         wi.j_2.b(Integer.MAX_VALUE, null, null, 6, null),
         message,
         this.contentLibraryDownloader,
         this.packageFileDownloadCompleteNotifier
      );
   }

   private final FileSaver createPackageInstaller(FileBlockMsg message, Map<String, FileSaver> fileSaverMap, RandomAccessFileManager randomAccessFileManager) {
      return new PackageInstaller2(
         this.messageBus,
         this.commMessageSender,
         fileSaverMap,
         this.settingsStorage,
         message,
         q0_2.a(x2_2.b(null, 1, null).plus(this.dispatcherProvider.unavailableCatalog())),
         wi.j_2.b(Integer.MAX_VALUE, null, null, 6, null),
         this.stringRetriever,
         this.environment,
         this.journal,
         this.fileSaverHelper,
         randomAccessFileManager,
         this.packageFileDownloadCompleteNotifier
      );
   }

   public final FileSaver createSaver(RandomAccessFileManager randomAccessFileManager, Map<String, FileSaver> fileSaverMap, FileBlockMsg message) {
      t_2.f(randomAccessFileManager, "randomAccessFileManager");
      t_2.f(fileSaverMap, "fileSaverMap");
      t_2.f(message, "message");
      return this.isContentLibraryMessage(message)
         ? this.createContentDownloader(message, fileSaverMap)
         : this.createPackageInstaller(message, fileSaverMap, randomAccessFileManager);
   }

   private final boolean isContentLibraryMessage(FileBlockMsg message) {
      return message.isStreamed() && this.contentLibraryUtils.isSupportedVersion();
   }
}
