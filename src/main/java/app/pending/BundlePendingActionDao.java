/*
 * Stores pending-action extras as strings by converting a MessageBundle to an Android Bundle and
 * serializing it, and reverses this on load. A string counts as valid when it deserializes with
 * the injected Context.
 */
package app.pending;

import android.content.Context;
import android.os.Bundle;

import app.database.DatabaseHelper;
import app.messagebus.MessageBundle;
import app.util2.BundleSerializer;

import javax.inject.Inject;

public class BundlePendingActionDao extends PendingActionDao {
    private final Context context;

    @Inject
    public BundlePendingActionDao(DatabaseHelper databaseProvider, Context context) {
        super(databaseProvider);
        this.context = context;
    }

    @Override
    boolean isValidBundle(String bundle) {
        return BundleSerializer.deserialize(context, bundle).isPresent();
    }

    @Override
    String serializeBundle(MessageBundle bundle) {
        return BundleSerializer.serialize(BundleSerializer.toBundle(bundle));
    }

    @Override
    MessageBundle deserializeBundle(String strBundle) {
        // Calls get() without a check, so the string must already have passed isValidBundle;
        // toPendingAction runs that check first.
        Bundle bundle = BundleSerializer.deserialize(context, strBundle).get();
        return BundleSerializer.toMap(bundle);
    }
}
