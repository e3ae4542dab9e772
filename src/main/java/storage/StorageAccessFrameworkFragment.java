/*
 * Pending-action fragment that opens the system folder picker at the path given in its arguments
 * and takes a persistable read and write grant for the tree the user picks. On each resume it
 * clears the matching pending actions once the permission is held. The launcher is registered in
 * onCreate and used by executePendingAction, so the action can only run after creation. The path
 * argument drives three steps: building the initial uri, looking up the pending action type in
 * FolderPermissionProvider, and checking the permission.
 */
package storage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;

import app.dialog2.PendingActionFragment;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.util2.FolderPermissionProvider;

import java.util.Optional;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.ui.R;

/**
 * {@link PendingActionFragment} which asks for access to a hidden folder (Android/data, Android/obb)
 * through the Storage Access Framework and persists the granted permission.
 * The folder uri is built with {@link DocumentsContract#buildDocumentUriUsingTree(Uri, String)}.
 */
public final class StorageAccessFrameworkFragment extends PendingActionFragment {
    /**
     * Companion has no members; this one instance is reachable only through the static field.
     */
    public static final Companion Companion = new Companion();
    private static final String TREE_URI_PREFIX = "content://com.android.externalstorage.documents/tree";
    private static final String ARGUMENTS_KEY_NAME = "key";
    /**
     * Encodes to primary%3A, so the volume prefix and the path after it form one encoded tree
     * document id.
     */
    private static final String PRIMARY_VOLUME_ENCODED = Uri.encode("primary:");
    /**
     * The same flags are used when taking the persistable grant and when checking it in onResume,
     * so the two steps stay consistent.
     */
    public static final int PERMISSION_FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    private final PendingActionManager pendingActionManager;
    private final FolderPermissionProvider sharedFolderMapManager;
    /**
     * Assigned in onCreate and null before then.
     */
    private ActivityResultLauncher<Uri> storageAccessLauncher;

    @Inject
    public StorageAccessFrameworkFragment(final PendingActionManager pendingActionManager, final FolderPermissionProvider androidSharedFolderMapManager) {
        this.pendingActionManager = pendingActionManager;
        sharedFolderMapManager = androidSharedFolderMapManager;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    protected void addFragment(final FragmentManager fragmentManager, final Bundle arguments) {
        // Adds nothing when this fragment is already added, so repeated calls do not stack
        // transactions.
        if (!isAdded()) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_holder, getFragment(arguments))
                    .commit();
        }
    }

    @Override
    public void deactivate(FragmentManager fragmentManager) {
        // nop
    }

    @Override
    protected void executePendingAction() {
        if (getActivity() != null) {
            // Without an attached activity the picker is not launched; the initial uri passed in
            // is null when the arguments hold no path.
            storageAccessLauncher.launch(getTreeUriFromArguments());
        }
    }

    private Uri buildTreeUri(final String path) {
        // path must contain Android, and everything before its first occurrence is dropped. For
        // example, /storage/emulated/0/Android/data becomes Android/data, then Android%2Fdata,
        // giving .../tree/primary%3AAndroid%2Fdata. buildDocumentUriUsingTree then appends
        // /document/primary%3AAndroid%2Fdata.
        final String pathFromAndroid = path != null ? path.substring(path.indexOf("Android")) : null;
        final String encodedPathFromAndroid = Uri.encode(pathFromAndroid);

        final Uri treeUri = Uri.parse(TREE_URI_PREFIX + "/" + PRIMARY_VOLUME_ENCODED + encodedPathFromAndroid);
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
    }

    private Uri getTreeUriFromArguments() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            final String path = arguments.getString(ARGUMENTS_KEY_NAME);
            if (path != null) {
                return buildTreeUri(path);
            }
        }
        return null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult must be called before the fragment is started, which is why
        // the launcher is created here and not when the action runs.
        storageAccessLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(),
                uri -> grantPermission(StorageAccessFrameworkFragment.this, uri));
    }

    private static void grantPermission(final StorageAccessFrameworkFragment fragment, final Uri uri) {
        // OpenDocumentTree delivers null when the user cancels the picker, and then nothing is
        // granted.
        if (uri != null) {
            // The grant is skipped if the fragment no longer has a context when the result
            // arrives.
            Optional.ofNullable(fragment.getContext())
                    .map(Context::getContentResolver)
                    .ifPresent(resolver -> resolver.takePersistableUriPermission(uri, PERMISSION_FLAGS));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Bundle arguments = getArguments();
        final String path = arguments != null ? arguments.getString(ARGUMENTS_KEY_NAME) : null;
        // Looks up the pending action type by the exact path string; a path missing from the map
        // leaves pendingAction null, and nothing is deleted.
        final PendingActionType pendingAction = path != null ? sharedFolderMapManager.getFolderPermissions().get(path) : null;

        // Deletion happens only when a context exists, the built tree uri is granted to this app
        // or its caller with both flags, and a pending action type was found. Otherwise the
        // pending action stays for a later resume.
        Optional.ofNullable(getContext())
                .map(context -> context.checkCallingOrSelfUriPermission(getTreeUriFromArguments(), PERMISSION_FLAGS))
                .filter(result -> result == PackageManager.PERMISSION_GRANTED)
                .filter(result -> pendingAction != null)
                .ifPresent(grantResult -> pendingActionManager.deletePendingActionsOfType(pendingAction));
    }
}
