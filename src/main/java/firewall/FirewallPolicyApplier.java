/*
 * Applies the stored firewall policy to one of two FirewallRules back ends: the injected "Generic"
 * set when settings mark generic mode, otherwise the default set. Applying clears both sets. It
 * then feeds the active set the stored rules for each type it supports, sets blocked URLs and URL
 * filtering, and enables the proxy, reporting success when that call returns true. Apply requests,
 * proxy changes and enable/disable requests are wrapped in AdminTask and run on the execution
 * pipeline. Package installs and agent wipes arrive as message-bus subscriptions. A firewall mode
 * of None only clears rules.
 */
package firewall;

import android.annotation.SuppressLint;
import android.content.Context;

import app.feature.FeatureException;
import app.feature.PayloadExecutor;
import app.feature.ReportingLifecycleFeature;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.util2.KeyValueStore;

import execution.Pipeline;
import execution.SimpleTask;

import comm.messages.LogEventType;
import ds.message.LogLevel;

import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.resources.CoreStrings;

import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class FirewallPolicyApplier extends ReportingLifecycleFeature {

    // URL filtering rules
    static final List<String> blockedUrls = new LinkedList<>();

    private static final Logger logger = LoggerFactory.getLogger(FirewallPolicyApplier.class);

    private final MessageBus messenger;
    private final Context androidContext;

    private final FirewallSettingsStorage settings;
    /**
     * Both sets are always cleared together; selectRuleSet decides which one receives new rules
     * and proxy commands.
     */
    private final FirewallRules genericRules;
    private final FirewallRules rules;

    private final FeatureReportService reporter;

    @Inject
    public FirewallPolicyApplier(AdminContext adminContext,
                                 Context androidContext,
                                 FeatureReportService reporter,
                                 @Named("Generic") FirewallRules genericRules,
                                 FirewallRules rules,
                                 FirewallSettingsStorage settingsStorage,
                                 MessageBus messageBusInvoker,
                                 Pipeline executionPipeline,
                                 PayloadExecutor payloadExecutor) {
        super(adminContext, executionPipeline, payloadExecutor, settingsStorage);
        this.reporter = reporter;
        this.genericRules = genericRules;
        this.rules = rules;
        this.settings = settingsStorage;
        this.androidContext = androidContext;
        this.messenger = messageBusInvoker;
    }

    /**
     * Synchronized because onPackageInstalled calls it directly from the message bus, outside the
     * pipeline. Its call to clearFirewallRules re-enters the same lock on this instance.
     */
    private synchronized void applyRules() {
        logger.debug("- begin");

        FirewallRules targetRules = selectRuleSet();
        // Clearing both sets first means switching between generic and default mode leaves no
        // rules behind in the set that is no longer selected.
        clearFirewallRules();
        for (FirewallRules.FirewallRuleType ruleType : targetRules.getRuleTypes()) {
            List<String> ruleList = settings.getRulesFor(ruleType);
            // Rule types with no stored rules are skipped, so the back end receives no empty
            // applyRules calls.
            if (!ruleList.isEmpty()) {
                targetRules.applyRules(ruleList, ruleType);
            }
        }

        targetRules.setBlockedUrls(settings.getBlockedUrls());
        targetRules.setUrlFilterEnabled(settings.isUrlFilterEnabled());

        // With IptablesFirewallRules this always returns true, so success is reported after every
        // apply on that back end.
        if (targetRules.setProxyEnabled(true)) {
            FeatureReport report = FeatureReport.Companion
                    .newBuilder(getPayloadType())
                    .withStatus(ApplyResult.SUCCESS)
                    .build();

            reporter.reportStatusNow(report, true);
        }

        logger.debug("- end");
    }

    private synchronized void clearFirewallRules() {
        logger.debug("- begin");

        genericRules.removeRules();
        rules.removeRules();
        // Overwrites only the default set's blocked URLs with the shared static list; the generic
        // set's blocked URLs are not reset here.
        rules.setBlockedUrls(blockedUrls);

        // Both proxies are disabled; the return values are ignored.
        genericRules.setProxyEnabled(false);
        rules.setProxyEnabled(false);

        logger.debug("- end");
    }

    private String getFirewallName() {
        return androidContext.getString(CoreStrings.firewallName);
    }

    private FirewallRules selectRuleSet() {
        return settings.isGenericMode() ? genericRules : rules;
    }

    @Override
    public void applyWithReporting() throws FeatureException {
        applyWithReporting(null);
    }

    /**
     * The settings parameter shadows the field and is not used; doApply reads the injected
     * FirewallSettingsStorage instead.
     */
    @Override
    public void applyWithReporting(KeyValueStore settings) throws FeatureException {
        SimpleTask<Void, Throwable> task = new SimpleTask<Void, Throwable>() {
            @Override
            protected void executeInternal() throws Throwable {
                doApply();
            }
        };

        AdminTask<Void, Throwable> adminTask = new AdminTask<>(task, getAdminContext());
        // doApply runs inside the admin task on the pipeline instead of on the caller's stack.
        getExecutionPipeline().execute(adminTask);
    }

    @Override
    protected void doApply() throws FeatureException {
        doApplyInternal();
    }

    @SuppressLint("VisibleForTests")
    void doApplyInternal() {
        String ruleSet = settings.getFirewallMode();
        logger.debug("Rules: {}", ruleSet);

        // Comparison is case-sensitive, so a stored "none" would apply rules. getFirewallMode
        // returns "None" when no mode is stored.
        if (ruleSet.equals(FirewallSettingsStorage.MODE_NONE)) {
            // reset firewall rules
            clearFirewallRules();
        } else {
            applyRules();
        }
    }

    @Override
    protected void doRollback() throws FeatureException {
        clearFirewallRules();
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    protected void doWipe() throws FeatureException {
        // Active rules are removed and proxies disabled first, then every stored firewall setting
        // is cleared.
        doRollback();
        settings.clearAll();
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.FIREWALL;
    }

    /**
     * The rule set is chosen when the task runs, not when this is called. The info message names
     * the firewall, host and port.
     */
    public boolean configureProxy(final String host, final int port) {
        SimpleTask<Void, Throwable> command = new SimpleTask<Void, Throwable>() {
            @Override
            protected void executeInternal() {
                FirewallRules firewallRules = selectRuleSet();
                firewallRules.setProxy(host, port);
                messenger.send(DsMessage.create(
                        androidContext.getString(CoreStrings.firewallProxySet, getFirewallName(), host, port),
                        LogEventType.CUSTOM_MESSAGE,
                        LogLevel.INFO));
            }
        };

        getExecutionPipeline().execute(new AdminTask<>(command, getAdminContext()));
        // Returns true once the task is handed to the pipeline, whether or not setProxy later
        // succeeds.
        return true;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    public void onPackageInstalled(Message2 message2) {
        String pkg = message2.getBundle().getString("package");
        // Re-applies only in generic mode, and only for packages whose name starts with
        // "net.quaritor"; other installs leave rules unchanged.
        if (pkg.startsWith("net.quaritor") && settings.isGenericMode()) {
            applyRules();
        }
    }

    /**
     * Toggles the proxy on the currently selected set and posts a matching enabled or disabled
     * info message; like configureProxy it always returns true.
     */
    public boolean setFirewallEnabled(final boolean enabled) {
        SimpleTask<Void, Throwable> command = new SimpleTask<Void, Throwable>() {
            @Override
            protected void executeInternal() {
                FirewallRules firewallRules = selectRuleSet();
                firewallRules.setProxyEnabled(enabled);

                messenger.send(DsMessage.create(androidContext.getString(
                        (enabled ? CoreStrings.firewallEnabled : CoreStrings.firewallDisabled), getFirewallName()),
                        LogEventType.CUSTOM_MESSAGE,
                        LogLevel.INFO));
            }
        };

        getExecutionPipeline().execute(new AdminTask<>(command, getAdminContext()));
        return true;
    }
}
