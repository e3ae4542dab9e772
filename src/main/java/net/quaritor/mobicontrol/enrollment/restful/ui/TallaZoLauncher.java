/*
 * Starts TallaZoFlowActivity with its launch inputs packed as intent extras. Each public launch
 * method follows one order: call enter() on the EnrollmentScopeController from the context's
 * injector, build the intent through createIntent, set flags through applyFlags, add extras, then
 * start the activity. Subclasses change only the target activity and the flags by overriding those
 * two package-private hooks.
 */
package net.quaritor.mobicontrol.enrollment.restful.ui;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.net.URL;

import app.provisioning.navigation.ContextInjectors;

import enrollment8.EnrollmentScopeController;

public class TallaZoLauncher {
    /**
     * Extra keys; the URL launches spell the URL key out as a literal, so renaming EXTRA_URL alone
     * won't change what they write.
     */
    static final String EXTRA_CONNECTION_CONFIGURATION = "extra_connection_configuration";
    static final String EXTRA_RULE_ID = "extra_rule_id";
    static final String EXTRA_RULE_PIN = "extra_rule_pin";
    static final String EXTRA_RULE_TAG = "extra_rule_tag";
    static final String EXTRA_URL = "extra_url";
    /**
     * NEW_TASK lets startActivity run from a non-activity context such as the application;
     * CLEAR_TASK removes the activities of any existing task before the flow starts.
     */
    private static final int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_DEBUG_LOG_RESOLUTION;
    private final Context context;

    @Inject
    public TallaZoLauncher(Context context) {
        this.context = context;
    }

    /**
     * Runs first in every public launch method, before the intent exists; it looks the injector up
     * from the stored context on each call.
     */
    private void resetEnrollmentSession() {
        ContextInjectors.getInjector(this.context).getInstance(EnrollmentScopeController.class).enter();
    }

    /**
     * Calls exit() on the same scope controller that resetEnrollmentSession calls enter() on.
     */
    void beginEnrollmentSession() {
        ContextInjectors.getInjector(this.context).getInstance(EnrollmentScopeController.class).exit();
    }

    /**
     * Subclass hook choosing the target activity; every launch calls it before applyFlags.
     */
    Intent createIntent() {
        return new Intent(this.context, TallaZoFlowActivity.class);
    }

    /**
     * setFlags replaces whatever flags the intent already had instead of adding to them.
     */
    void applyFlags(Intent intent) {
        intent.setFlags(flags);
    }

    public void launchWithConfiguration(String connectionConfiguration) {
        resetEnrollmentSession();
        Intent intent = createIntent();
        applyFlags(intent);
        intent.putExtra(EXTRA_CONNECTION_CONFIGURATION, connectionConfiguration);
        this.context.startActivity(intent);
    }

    /**
     * java.net.URL is Serializable, so putExtra stores the base URL as a serializable extra.
     */
    public void launchWithUrl(URL baseUrl) {
        resetEnrollmentSession();
        Intent intent = createIntent();
        applyFlags(intent);
        intent.putExtra("extra_url", baseUrl);
        this.context.startActivity(intent);
    }

    /**
     * The rule id goes in as an int extra beside the base URL; the tag and pin launches below have
     * the same shape with string extras.
     */
    public void launchWithRuleId(URL baseUrl, int ruleId) {
        resetEnrollmentSession();
        Intent intent = createIntent();
        applyFlags(intent);
        intent.putExtra("extra_url", baseUrl);
        intent.putExtra(EXTRA_RULE_ID, ruleId);
        this.context.startActivity(intent);
    }

    public void launchWithRuleTag(URL baseUrl, String ruleTag) {
        resetEnrollmentSession();
        Intent intent = createIntent();
        applyFlags(intent);
        intent.putExtra("extra_url", baseUrl);
        intent.putExtra(EXTRA_RULE_TAG, ruleTag);
        this.context.startActivity(intent);
    }

    public void launchWithRulePin(URL baseUrl, String rulePin) {
        resetEnrollmentSession();
        Intent intent = createIntent();
        applyFlags(intent);
        intent.putExtra("extra_url", baseUrl);
        intent.putExtra(EXTRA_RULE_PIN, rulePin);
        this.context.startActivity(intent);
    }
}
