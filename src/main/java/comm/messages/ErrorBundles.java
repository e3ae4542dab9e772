package comm.messages;

import android.os.Bundle;

import app.util2.Preconditions2;

public final class ErrorBundles {
    private ErrorBundles() {}

    public static Bundle toBundle(SyncResult syncResult) {
        Bundle extras = new Bundle();
        extras.putInt(SyncResult.CODE_BUNDLE_KEY, syncResult.getError());
        return extras;
    }

    public static SyncResult fromBundle(Bundle bundle) {
        Preconditions2.checkNotNullWithMessage(bundle, "bundle parameter can't be null.");
        return SyncResult.getErrorFromCode(bundle.getInt(SyncResult.CODE_BUNDLE_KEY));
    }
}
