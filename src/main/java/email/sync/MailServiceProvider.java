/*
 * Provider that builds a new MailService from the injected Context on every get call, so each
 * injection receives its own instance.
 */
package email.sync;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import mail.MailService;

public final class MailServiceProvider implements Provider<MailService> {
    private final Context context;

    @Inject
    public MailServiceProvider(Context context) {
        this.context = context;
    }

    @Override
    public MailService get() {
        return new MailService(this.context);
    }
}
