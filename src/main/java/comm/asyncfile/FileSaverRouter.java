/*
 * Routes incoming file block messages to one FileSaver per temporary file name. The saver is
 * created through FileSaverFactory on the first block and reused for every later block with that
 * name. The saver map is shared with each saver the factory builds. handle and clear are both
 * synchronized on the router, so a clear cannot interleave with a lookup and save.
 */
package comm.asyncfile;

import com.google.inject.Inject;
import comm.messages.FileBlockMsg;
import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.jvm.functions.Function1;

public class FileSaverRouter implements DownloadHandler {
   private final FileSaverFactory factory;
   private final ConcurrentHashMap<String, FileSaver> savers;

   @Inject
   public FileSaverRouter(FileSaverFactory fileSaverFactory) {
      super();
      Intrinsics.checkNotNullParameter(fileSaverFactory, "fileSaverFactory");
      this.factory = fileSaverFactory;
      this.savers = new ConcurrentHashMap<>();
   }

   protected RandomAccessFileManager createFileManager(String fileName) {
      Intrinsics.checkNotNullParameter(fileName, "fileName");
      // The name is not used; each saver gets its own new writer, which matters because a writer
      // holds at most one open file.
      return new RandomAccessFileWriter();
   }

   // One saver per temporary file name; created on the first block for that file.
   @Override
   public synchronized void handle(FileBlockMsg message) throws DownloadException {
      Intrinsics.checkNotNullParameter(message, "message");
      String tempFileName = message.getTempFileName();
      ConcurrentHashMap<String, FileSaver> saverMap = this.savers;
      FileSaverRouter router = this;
      Function1 createSaver = (Function1<String, FileSaver>) name -> newSaver(router, message, name);
      // The block that triggers creation is also the first block saved, since save runs right
      // after computeIfAbsent returns.
      Object saver = saverMap.computeIfAbsent(tempFileName, key -> invokeFactory(createSaver, key));
      Intrinsics.checkNotNullExpressionValue(saver, "computeIfAbsent(...)");
      ((FileSaver)saver).save(message);
   }

   @Override
   public synchronized void clear() {
      Iterable values = (Iterable)this.savers.values();
      Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
      Iterator iterator = values.iterator();

      while(iterator.hasNext()) {
         FileSaver saver = (FileSaver)iterator.next();
         saver.stop();
      }

      // Every saver is stopped before the map is emptied, so later blocks for the same name create
      // a new saver.
      this.savers.clear();
   }

   private static final FileSaver newSaver(FileSaverRouter router, FileBlockMsg msg, String name) {
      Intrinsics.checkNotNullParameter(name, "it");
      return router.factory.createSaver(router.createFileManager(name), router.savers, msg);
   }

   private static final FileSaver invokeFactory(Function1 createSaver, Object key) {
      return (FileSaver)createSaver.invoke(key);
   }
}
