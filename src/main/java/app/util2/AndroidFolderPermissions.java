/*
 * Maps the paths of the Android/data and Android/obb folders to the pending-action types that
 * grant access to them. getFolderPermissions resolves both folder names against the external
 * storage root from DirectoryProvider and adds each path twice: once as an absolute path and once
 * with its leading slash removed. The map therefore holds four keys, two for each action type.
 * Paths are rebuilt on every call, so the storage root is read fresh each time.
 */
package app.util2;

import app.pending.PendingActionType;
import app.storage2.DirectoryProvider;

import com.google.inject.Inject;

import java.io.File;
import java.util.Map;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AndroidFolderPermissions implements FolderPermissionProvider {
    public static final Companion COMPANION_INSTANCE = new Companion(null);

    /**
     * Relative to the external storage root, not to the file system root.
     */
    private static final String DATA_FOLDER = "Android/data";

    private static final String OBB_FOLDER = "Android/obb";

    /**
     * Source of the external storage root that both path helpers resolve against.
     */
    private final DirectoryProvider pathRetriever;

    @Inject
    public AndroidFolderPermissions(final DirectoryProvider directoryPathRetriever) {
        // Rejects a null provider at construction instead of at the first path lookup.
        Intrinsics.checkNotNullParameter(directoryPathRetriever, "directoryPathRetriever");
        this.pathRetriever = directoryPathRetriever;
    }

    /**
     * Resolves the folder under the storage root on every call, e.g. root "/storage/emulated/0"
     * and "Android/data" give "/storage/emulated/0/Android/data".
     */
    private final String absolutePathOf(final String stringStorage) {
        String stringStorage2 = new File(pathRetriever.getExternalStorageRoot(), stringStorage).getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(stringStorage2, "getAbsolutePath(...)");
        return stringStorage2;
    }

    /**
     * Builds the same path as absolutePathOf but returns it without its first character.
     */
    private final String relativePathOf(final String stringStorage) {
        String stringStorage2 = new File(pathRetriever.getExternalStorageRoot(), stringStorage).getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(stringStorage2, "getAbsolutePath(...)");
        // On Android an absolute path begins with "/", so this gives e.g.
        // "storage/emulated/0/Android/obb" for "/storage/emulated/0/Android/obb".
        String substring = stringStorage2.substring(1);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        return substring;
    }

    @java.lang.Override
    public Map<String, PendingActionType> getFolderPermissions() {
        // The four keys are distinct, because two carry a leading slash and two don't, so no entry
        // overwrites another.
        Pair[] pairs = new Pair[4];
        pairs[0] = TuplesKt.to(absolutePathOf(DATA_FOLDER), PendingActionType.ANDROID_DATA_FOLDER_PERMISSION_GRANT);
        pairs[1] = TuplesKt.to(absolutePathOf(OBB_FOLDER), PendingActionType.ANDROID_OBB_FOLDER_PERMISSION_GRANT);
        pairs[2] = TuplesKt.to(relativePathOf(DATA_FOLDER), PendingActionType.ANDROID_DATA_FOLDER_PERMISSION_GRANT);
        pairs[3] = TuplesKt.to(relativePathOf(OBB_FOLDER), PendingActionType.ANDROID_OBB_FOLDER_PERMISSION_GRANT);
        return MapsKt.mapOf(pairs);
    }

    /**
     * Has no members, and the public constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
