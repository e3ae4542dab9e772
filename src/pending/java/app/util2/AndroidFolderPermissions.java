package app.util2;

import app.pending.PendingActionType;
import app.storage2.DirectoryProvider;

import com.google.inject.Inject;

import java.io.File;
import java.util.Map;

/**
 * Maps the Android/data and Android/obb folders under the external storage root to the pending
 * action that grants access to each.
 */
public final class AndroidFolderPermissions implements FolderPermissionProvider {
    public static final Companion COMPANION_INSTANCE = new Companion(null);

    private static final String DATA_FOLDER = "Android/data";

    private static final String OBB_FOLDER = "Android/obb";

    private final DirectoryProvider pathRetriever;

    @Inject
    public AndroidFolderPermissions(final DirectoryProvider directoryPathRetriever) {
        ii.t_2.f(directoryPathRetriever, "directoryPathRetriever");
        this.pathRetriever = directoryPathRetriever;
    }

    private final String absolutePathOf(final String stringStorage) {
        String stringStorage2 = new File(pathRetriever.getExternalStorageRoot(), stringStorage).getAbsolutePath();
        ii.t_2.e(stringStorage2, "getAbsolutePath(...)");
        return stringStorage2;
    }

    /**
     * Drops the first character of the absolute path, which is the leading slash. For example, a
     * root of /sdcard gives sdcard/Android/data.
     */
    private final String relativePathOf(final String stringStorage) {
        String stringStorage2 = new File(pathRetriever.getExternalStorageRoot(), stringStorage).getAbsolutePath();
        ii.t_2.e(stringStorage2, "getAbsolutePath(...)");
        String substring = stringStorage2.substring(1);
        ii.t_2.e(substring, "substring(...)");
        return substring;
    }

    @java.lang.Override
    public Map<String, PendingActionType> getFolderPermissions() {
        // Each folder appears twice, with and without the leading slash, so either form of the
        // path maps to the same grant action.
        qh.p_2[] pairs = new qh.p_2[4];
        pairs[0] = qh.t_2.a(absolutePathOf(DATA_FOLDER), PendingActionType.ANDROID_DATA_FOLDER_PERMISSION_GRANT);
        pairs[1] = qh.t_2.a(absolutePathOf(OBB_FOLDER), PendingActionType.ANDROID_OBB_FOLDER_PERMISSION_GRANT);
        pairs[2] = qh.t_2.a(relativePathOf(DATA_FOLDER), PendingActionType.ANDROID_DATA_FOLDER_PERMISSION_GRANT);
        pairs[3] = qh.t_2.a(relativePathOf(OBB_FOLDER), PendingActionType.ANDROID_OBB_FOLDER_PERMISSION_GRANT);
        return rh.m0_2.l(pairs);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ii.k_2 defaultConstructorMarker) {
            this();
        }
    }
}
