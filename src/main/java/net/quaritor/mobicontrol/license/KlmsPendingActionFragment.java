/*
 * Fragment whose pending action turns its launch arguments into a KLMS license APPLY message on
 * the bus. onCreate injects the MessageBus through the global injector. executePendingAction then
 * copies the license id, key and KPE flag into a MessageBundle and posts it.
 */
package net.quaritor.mobicontrol.license;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dialog2.PendingActionFragment;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;

/**
 * Pending action fragment for KLMS activation.
 */
public class KlmsPendingActionFragment extends PendingActionFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(KlmsPendingActionFragment.class);

    /**
     * Field injection happens in onCreate, so this stays null until then and executePendingAction
     * must not run earlier.
     */
    @Inject
    private MessageBus messageBus;

    @Override
    protected void executePendingAction() {
        LOGGER.debug("Activating Knox license");

        final Bundle bundle = getArguments();
        // Without arguments nothing is posted; only an error is logged.
        if (bundle == null) {
            LOGGER.error("Unexpected null arguments");
            return;
        }

        // Keys that are absent come back from Bundle as null strings and a false flag, and are
        // forwarded in that form.
        final String licenseId = bundle.getString("knox-license-id");
        final String licenseKey = bundle.getString("knox-license-key");
        final boolean isKpe = bundle.getBoolean("is-kpe-license");

        final MessageBundle msgBundle = new MessageBundle();
        msgBundle.putString("knox-license-id", licenseId);
        msgBundle.putString("knox-license-key", licenseKey);
        msgBundle.putBoolean("is-kpe-license", isKpe);
        final Message2 message = Message2.create("net.quaritor.mobicontrol.samsung.klms.license.APPLY", null, msgBundle);
        messageBus.post(message);

        LOGGER.debug("Activation Knox done");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectorAccess.getInjector().injectMembers(this);
    }
}
