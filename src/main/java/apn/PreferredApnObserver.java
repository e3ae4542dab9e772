/*
 * Watches the system preferred-APN content URI and turns outside changes into the preferapn change
 * bus message that ApnSettingsApplier subscribes to. register and unregister attach and detach
 * this one observer instance.
 */
package apn;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import javax.inject.Inject;

import app.messagebus.MessageBus;

public class PreferredApnObserver implements ApnObserver {

    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    private final ContentObserver observer;
    private final ContentResolver resolver;

    @Inject
    public PreferredApnObserver(final Context context, final Handler handler, final MessageBus messageBus) {
        this.resolver = context.getContentResolver();
        // The handler decides which thread onChange runs on.
        this.observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Notifications flagged as self-changes publish nothing.
                if (!selfChange) {
                    messageBus.publish("net.quaritor.mobicontrol.settings.preferapn.change");
                }
            }
        };
    }

    @Override
    public void unregister() {
        this.resolver.unregisterContentObserver(this.observer);
    }

    @Override
    public void register() {
        // notifyForDescendants is false, so only changes to this exact URI are reported.
        this.resolver.registerContentObserver(PREFERRED_APN_URI, false, this.observer);
    }
}
