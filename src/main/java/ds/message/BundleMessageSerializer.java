/*
 * Turns DsNotificationMessage objects into strings and back. It puts each message in an Android
 * Bundle as a Parcelable under the "message" key and lets BundleSerializer convert between the
 * Bundle and a string. Reading uses the injected Context.
 */
package ds.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.BundleSerializer;

public class BundleMessageSerializer implements MessageSerializer {
    private final Context context;

    @Inject
    public BundleMessageSerializer(Context context) {
        this.context = context;
    }

    @Override
    public Optional<DsNotificationMessage> readMessage(String messageJson) {
        Optional bundle = BundleSerializer.deserialize(context, messageJson);
        // Absent is returned when the string cannot be deserialized and when the bundle has no
        // "message" entry. The literal key must match KEY_MESSAGE used by writeMessage.
        return bundle.isPresent()
                ? Optional.fromNullable((DsNotificationMessage) ((Bundle) bundle.get()).getParcelable("message"))
                : Optional.absent();
    }

    @Override
    public String writeMessage(DsNotificationMessage message) {
        Bundle bundle = new Bundle();
        // The message must really be Parcelable, or this cast throws ClassCastException.
        bundle.putParcelable(DsNotificationMessage.KEY_MESSAGE, (Parcelable) message);
        return BundleSerializer.serialize(bundle);
    }
}
