/*
 * Downloads configuration text from a URL as a Kotlin suspending call and can be switched on or
 * off.
 */
package cloudsync;

import java.net.URL;

import kotlin.coroutines.Continuation;

public interface ConfigDownloader {
    Object download(URL url, Continuation<? super String> continuation);

    void setEnabled(boolean enabled);
}
