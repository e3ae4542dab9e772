package net.quaritor.mobicontrol.core;

import android.content.Intent;

import java.io.File;
import java.io.IOException;

/**
 * Makes the intent that opens a file in another app: the file is copied where that app may read
 * it and the intent views it by a URI that app can open.
 */
public interface UriGeneratorProvider {
    Intent getIntent(File sourceFile, String targetFileName) throws IOException;
}
