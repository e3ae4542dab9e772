/*
 * BackupStorage that can also export itself as a Parcelable or into an Intent.
 */
package app.backup;

import android.content.Intent;
import android.os.Parcelable;

public interface ParcelableStorage extends BackupStorage {
    Parcelable toParcelable();

    void writeTo(Intent intent);
}
