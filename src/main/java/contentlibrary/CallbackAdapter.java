/*
 * Forwards content library events to a RemoteCallback through the ContentLibraryCallback
 * interface. Each of the three methods passes its arguments straight to the delegate and turns any
 * RemoteException into a ContentLibraryException. When the remote exception has no message, a
 * fixed text naming the method is used instead, so the new exception always has a message.
 */
package contentlibrary;

import android.os.RemoteException;

import net.quaritor.mobicontrol.contentlibrary.RemoteCallback;

public final class CallbackAdapter implements ContentLibraryCallback {
    private final RemoteCallback delegate;

    public CallbackAdapter(RemoteCallback callback) {
        this.delegate = callback;
    }

    @Override
    public void onFileBlockReceived(String path, long offset, byte[] block, int fileSize, boolean eof) throws ContentLibraryException {
        // A failure here surfaces as a ContentLibraryException in the caller, for example
        // ContentLibraryDownloader.onBlockReceived, which declares it.
        try {
            delegate.onFileBlockReceived(path, offset, block, fileSize, eof);
        } catch (RemoteException e) {
            String message = e.getMessage();
            throw new ContentLibraryException(message != null ? message : "Get remote exception in onFileBlockReceived");
        }
    }

    @Override
    public void onFailure(int type, String message) throws ContentLibraryException {
        try {
            delegate.onFailure(type, message);
        } catch (RemoteException e) {
            String message1 = e.getMessage();
            throw new ContentLibraryException(message1 != null ? message1 : "Get remote exception in onFailure");
        }
    }

    @Override
    public void onDsConnected() throws ContentLibraryException {
        try {
            delegate.onDsConnected();
        } catch (RemoteException e) {
            String message = e.getMessage();
            throw new ContentLibraryException(message != null ? message : "Get remote exception in onDsConnected");
        }
    }
}
