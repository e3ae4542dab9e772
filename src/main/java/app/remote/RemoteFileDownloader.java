/*
 * Downloads from a URL, delivering VersionInfo through a coroutine continuation.
 */
package app.remote;

import java.net.URL;

import kotlin.coroutines.Continuation;

import app.discovery.model.VersionInfo;

public interface RemoteFileDownloader {
    Object download(URL url, Continuation<? super VersionInfo> $completion);
}
