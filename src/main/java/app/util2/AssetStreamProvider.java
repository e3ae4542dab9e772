/*
 * Opens files from the app's bundled assets as input streams, through the AssetManager of the
 * injected Context.
 */
package app.util2;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

public class AssetStreamProvider implements StreamOpener {

    private final Context context;

    @Inject
    public AssetStreamProvider(final Context context) {
        this.context = context;
    }

    @Override
    public InputStream open(final String file) throws IOException {
        final AssetManager assetManager = context.getAssets();
        // Returns null instead of a stream when the Context has no AssetManager. A missing asset
        // surfaces as the IOException thrown by AssetManager.open.
        return assetManager == null ? null : assetManager.open(file);
    }
}
