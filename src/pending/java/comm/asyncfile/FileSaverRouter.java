package comm.asyncfile;

import com.google.inject.Inject;
import comm.messages.FileBlockMsg;
import app.collections.t_2;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class FileSaverRouter implements DownloadHandler {
   private final FileSaverFactory factory;
   private final ConcurrentHashMap<String, FileSaver> savers;

   @Inject
   public FileSaverRouter(FileSaverFactory fileSaverFactory) {
      t_2.f(fileSaverFactory, "fileSaverFactory");
      super();
      this.factory = fileSaverFactory;
      this.savers = new ConcurrentHashMap<>();
   }

   protected RandomAccessFileManager createFileManager(String fileName) {
      t_2.f(fileName, "fileName");
      return new RandomAccessFileWriter();
   }

   // One saver per temporary file name; created on the first block for that file.
   @Override
   public synchronized void handle(FileBlockMsg message) throws DownloadException {
      t_2.f(message, "message");
      String tempFileName = message.getTempFileName();
      ConcurrentHashMap<String, FileSaver> saverMap = this.savers;
      FileSaverRouter router = this;
      hi.l_2 createSaver = (hi.l_2<String, FileSaver>) name -> newSaver(router, message, name);
      Object saver = saverMap.computeIfAbsent(tempFileName, key -> invokeFactory(createSaver, key));
      t_2.e(saver, "computeIfAbsent(...)");
      ((FileSaver)saver).save(message);
   }

   @Override
   public synchronized void clear() {
      Iterable values = (Iterable)this.savers.values();
      t_2.e(values, "<get-values>(...)");
      Iterator iterator = values.iterator();

      while(iterator.hasNext()) {
         FileSaver saver = (FileSaver)iterator.next();
         saver.stop();
      }

      this.savers.clear();
   }

   private static final FileSaver newSaver(FileSaverRouter router, FileBlockMsg msg, String name) {
      t_2.f(name, "it");
      return router.factory.createSaver(router.createFileManager(name), router.savers, msg);
   }

   private static final FileSaver invokeFactory(hi.l_2 createSaver, Object key) {
      return (FileSaver)createSaver.invoke(key);
   }
}
