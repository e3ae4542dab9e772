/*
 * Handles the enrollment form's action for a presenter that accepts either an enrollment id or a
 * URL. cancelEnrollment, despite its name, refreshes the UI and retries. With a network it routes
 * the input: an id passing PasswordPolicyValidator starts the enrollment controller, a valid URL
 * opens the companion screen, and anything else goes to cancelEnrollment2. Without a network it
 * shows the retry message instead.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.content.Context;
import android.webkit.URLUtil;

import app.messagebus.MessageBus;
import app.netinfo.ConnectivityState;
import app.permission.PermissionRequestHandler;
import garvanix.AmapiEnrollmentNavigator;
import enrollment.redirect.PasswordPolicyValidator;
import enrollment.screen.PasswordValidator;
import enrollment2.EnrollmentFormFactory;
import enrollment2.StringIds;
import mobiscan.MobiscanSettings;

import com.google.inject.Inject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Starter for Android Enterprise enrollment via RESTful mechanism.
 */
public final class TallaZoStarter extends EnrollmentDialogPresenter {
    private final Context context;
    private final ConnectivityState networkInfo;
    private final PasswordValidator enrollmentIdFilter;
    private final AmapiEnrollmentNavigator companionScreenNavigator;

    @Inject
    public TallaZoStarter(final Context context,
                                    final EnrollmentFormFactory enrollmentFormFactory,
                                    final MessageBus messageBus, final MobiscanSettings mobiscanProduct,
                                    final PermissionRequestHandler permissionGrantManager,
                                    final ConnectivityState networkInfo,
                                    final AmapiEnrollmentNavigator companionScreenNavigator
    ) {
        super(context, enrollmentFormFactory, messageBus, mobiscanProduct, permissionGrantManager, networkInfo);
        this.context = context;
        this.networkInfo = networkInfo;
        this.companionScreenNavigator = companionScreenNavigator;
        this.enrollmentIdFilter = new PasswordPolicyValidator();
    }

    @Override
    public void cancelEnrollment() {
        refreshUi();
        retryEnrollment();
        if (networkInfo.isNetworkAvailable()) {
            // The error is set to null before validation; the retry message is set only in the
            // no-network branch.
            showError2(null);

            if (validateEnrollmentId(getEnrollmentId())) {
                // The id is uppercased with the default locale only for the filter check. The URL
                // check and the launch use the text as entered.
                if (enrollmentIdFilter.isValid(getEnrollmentId().toUpperCase(Locale.getDefault()))) {
                    startEnrollmentController();
                } else if (URLUtil.isValidUrl(getEnrollmentId())) {
                    try {
                        // The URL is launched with an empty rule tag.
                        companionScreenNavigator.launchWithRuleTag(new URL(getEnrollmentId()), "");
                    } catch (MalformedURLException e) {
                        // The throw keeps the compiler treating this branch as ending, while
                        // sneakyThrow itself raises the checked MalformedURLException unwrapped.
                        throw sneakyThrow(e);
                    }
                } else {
                    cancelEnrollment2();
                }
            }
        } else {
            showError2(context.getString(StringIds.stringRetryAction));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original checked exception is
        // thrown as is. T is inferred as RuntimeException at the call, so no throws clause is
        // needed.
        throw (T) thrown;
    }
}
