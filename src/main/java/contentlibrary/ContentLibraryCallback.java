/*
 * Receives file blocks, failures and DS connection notices during a content library download;
 * every method may throw ContentLibraryException.
 */
package contentlibrary;

public interface ContentLibraryCallback {
    void onFileBlockReceived(String path, long offset, byte[] block, int fileSize, boolean eof) throws ContentLibraryException;

    void onFailure(int type, String message) throws ContentLibraryException;

    void onDsConnected() throws ContentLibraryException;
}
