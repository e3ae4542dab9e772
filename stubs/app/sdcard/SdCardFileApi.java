// Stand-in for the enterprise plug-in's SD card file service (the plug-in, a separate device-signed app, writes to removable
// media for the agent): the plug-in's remote calls, done here directly on the files.
package app.sdcard;

import android.content.Context;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class SdCardFileApi {
    private final Map<String, RandomAccessFile> openFiles = new HashMap<>();

    public SdCardFileApi(Context context) {
    }

    public boolean createFolder(String path) throws RemoteException {
        File folder = new File(path);
        return folder.mkdirs() || folder.isDirectory();
    }

    public void copyFile(String source, String destination) throws RemoteException {
        try {
            Files.copy(new File(source).toPath(), new File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public boolean renameFile(String from, String to) throws RemoteException {
        return new File(from).renameTo(new File(to));
    }

    public boolean deleteFile(String path) throws RemoteException {
        return new File(path).delete();
    }

    /** The mode is octal, as chmod takes it; only the owner's bits and the others' read bit are applied. */
    public boolean setPermission(String path, int mode) throws RemoteException {
        File file = new File(path);
        return file.setReadable((mode & 0400) != 0, (mode & 0004) == 0)
                && file.setWritable((mode & 0200) != 0, true)
                && file.setExecutable((mode & 0100) != 0, true);
    }

    public synchronized void openFile(String path) throws RemoteException {
        try {
            if (!openFiles.containsKey(path)) {
                openFiles.put(path, new RandomAccessFile(path, "rw"));
            }
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public synchronized void writeFile(String path, long position, byte[] data, int offset, int length) throws RemoteException {
        try {
            RandomAccessFile file = openFiles.get(path);
            if (file == null) {
                throw new RemoteException("not open: " + path);
            }
            file.seek(position);
            file.write(data, offset, length);
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public synchronized void syncFile(String path) throws RemoteException {
        try {
            RandomAccessFile file = openFiles.get(path);
            if (file != null) {
                file.getFD().sync();
            }
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public synchronized void closeFile(String path) throws RemoteException {
        try {
            RandomAccessFile file = openFiles.remove(path);
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
