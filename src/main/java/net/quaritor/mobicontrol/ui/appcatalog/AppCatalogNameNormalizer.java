/*
 * Derives file-system-safe names from a catalog entry. normalizeName URL-encodes the bundle id as
 * UTF-8, puts '_' before a leading dot and cuts the result to 255 characters; for example, '.my
 * app' becomes '_.my+app'. normalizeNameWithAppIdAndVersion turns dots into underscores in the
 * title and version and joins them with '-'; for example, 'a.b' and '2.0' give 'a_b-2_0'.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.catalog.AppCatalogEntry;

import kotlin.text.StringsKt;

public final class AppCatalogNameNormalizer {
    private static final int MAX_FILE_NAME_SIZE = 255;
    public static final AppCatalogNameNormalizer INSTANCE = new AppCatalogNameNormalizer();

    private AppCatalogNameNormalizer() {
    }

    public final String normalizeName(AppCatalogEntry entry) throws UnsupportedEncodingException {
        String appFileName = URLEncoder.encode(entry.getBundleId(), "UTF-8");
        if (StringsKt.startsWith(appFileName, ".", false)) {
            appFileName = "_" + appFileName;
        }

        // file system limits file name to 255 characters.
        if (appFileName.length() > MAX_FILE_NAME_SIZE) {
            appFileName = appFileName.substring(0, MAX_FILE_NAME_SIZE);
        }

        return appFileName;
    }

    public final String normalizeNameWithAppIdAndVersion(AppCatalogEntry entry) {
        String appTitle = StringsKt.replace(entry.getAppTitle(), ".", "_", false);
        String appVersion = StringsKt.replace(entry.getAppVersion(), ".", "_", false);

        return appTitle + "-" + appVersion;
    }
}
