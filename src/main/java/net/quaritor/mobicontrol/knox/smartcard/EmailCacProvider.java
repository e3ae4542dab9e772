package net.quaritor.mobicontrol.knox.smartcard;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.sec.enterprise.knox.smartcard.policy.SmartCardEmailPolicy;

/**
 * The Knox SDK's smart card e-mail policy of this device (SamsungKnoxCacEmailModule's binding).
 */
public class EmailCacProvider implements Provider<SmartCardEmailPolicy> {
    private final Context context;

    @Inject
    public EmailCacProvider(final Context context) {
        this.context = context;
    }

    @Override
    public SmartCardEmailPolicy get() {
        return SmartCardEmailPolicy.getInstance(context);
    }
}
