/*
 * Reads a named asset as UTF-8 text through a stream opener and closes the stream afterwards.
 */
package app.policy;

import app.util2.StreamOpener;
import app.util2.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
    private final StreamOpener assetSource;

    public AssetReader(StreamOpener streamOpener) {
        this.assetSource = streamOpener;
    }

    public String readAssetAsString(String fileName) throws IOException {
        // Try-with-resources closes the stream even when reading fails; an IOException from
        // opening or reading reaches the caller.
        try (InputStream inputStream = assetSource.open(fileName)) {
            return StreamUtils.readFully(inputStream, "UTF-8");
        }
    }
}
