package net.quaritor.mobicontrol.contentlibrary;

import android.os.RemoteException;

/**
 * The secure content library's callback for a file it asked the agent to download: each received
 * block, a failure, and the deployment server's connection.
 */
public interface RemoteCallback {
    void onFileBlockReceived(String path, long offset, byte[] block, int fileSize, boolean eof) throws RemoteException;

    void onFailure(int type, String message) throws RemoteException;

    void onDsConnected() throws RemoteException;
}
