/*
 * Reacts to message-bus events by applying or rolling back the application blacklist through the
 * inherited BaseAppControlProcessor methods. Each handler wraps its work in a SimpleTask inside an
 * AdminTask built with adminContext and submits it to executionPipeline, so the blacklist changes
 * run on that pipeline. Startup and feature-apply messages call applyWithSettings, a finished
 * lockdown does the same unless admin mode is on, feature rollback calls rollbackWithSettings with
 * false, and an agent wipe calls it with true. refreshBlacklistForPackage is called directly
 * rather than by subscription and refreshes a single package.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.feature.FeatureException;

import com.google.inject.Inject;

import lockdown.LockdownBlacklistSource;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.AdminTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

/**
 * Applies and rolls back the application blacklist settings on the execution pipeline.
 */
@Subscriber
public class ApplicationBlacklistProcessor extends BaseAppControlProcessor {
	private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationBlacklistProcessor.class);
	private final AdminContext adminContext;
	/**
	 * Shared by every handler and exposed through getExecutionPipeline.
	 */
	private final Pipeline executionPipeline;

	@Inject
	public ApplicationBlacklistProcessor(final ApplicationControlSettingsStorage settingsStorage, final AdminContext adminContext,
			final AdminModeManager adminModeManager, final ApplicationBlackListManager blackListManager, final Pipeline executionPipeline,
			final LockdownBlacklistSource lockdownBlacklistSource) {
		super(settingsStorage, lockdownBlacklistSource, adminModeManager, blackListManager);
		this.adminContext = adminContext;
		this.executionPipeline = executionPipeline;
	}

	@Override
	@Subscriptions({ @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
			@Subscription(value = "net.quaritor.mobicontrol.feature", action = "apply") })
	public void apply() {
		executionPipeline.execute(new AdminTask<Void, MobiControlException>(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() {
				// The string passed on names the triggering message; the second argument is null
				// on every apply path here.
				ApplicationBlacklistProcessor.this.applyWithSettings("net.quaritor.mobicontrol.feature.apply", null);
			}
		}, adminContext));
	}

	public Pipeline getExecutionPipeline() {
		return executionPipeline;
	}

	@Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.lockdown", action = "finish"))
	public void onLockdownFinished() {
		executionPipeline.execute(new AdminTask<Void, MobiControlException>(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() {
				// The admin-mode check happens when the task runs on the pipeline, not when the
				// lockdown message arrives.
				if (getAdminModeManager().isAdminMode()) {
					LOGGER.warn("Reapplying ARC skipped as agent is in admin mode");
				} else {
					LOGGER.warn("Reapplying ARC post lockdown finish");
					ApplicationBlacklistProcessor.this.applyWithSettings("net.quaritor.mobicontrol.lockdown.finish", null);
				}
			}
		}, adminContext));
	}

	/**
	 * Refreshes the blacklist for the specified package.
	 *
	 * @param packageName
	 *            package name which should be refreshed
	 */
	public void refreshBlacklistForPackage(final String packageName) {
		executionPipeline.execute(new AdminTask<Void, MobiControlException>(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() {
				LOGGER.debug("refreshing blacklist for {}", packageName);
				// Nothing checks packageName for null or empty before it reaches
				// refreshForPackage.
				ApplicationBlacklistProcessor.this.refreshForPackage(packageName);
			}
		}, adminContext));
	}

	@Override
	@Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.feature", action = "rollback"))
	public void rollback() throws FeatureException {
		executionPipeline.execute(new AdminTask<Void, MobiControlException>(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() {
				// Rollback and wipe differ only in the message name and the boolean flag, which is
				// false here and true for a wipe.
				ApplicationBlacklistProcessor.this.rollbackWithSettings("net.quaritor.mobicontrol.feature.rollback", false);
			}
		}, adminContext));
	}

	@Override
	@Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
	public void wipe() throws FeatureException {
		executionPipeline.execute(new AdminTask<Void, MobiControlException>(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() {
				ApplicationBlacklistProcessor.this.rollbackWithSettings("net.quaritor.mobicontrol.agentWipe", true);
			}
		}, adminContext));
	}
}
