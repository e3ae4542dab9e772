/*
 * Turns the work profile off by blocking launch of every package the AppListProvider lists, and
 * back on by unblocking the packages it saved. The public enable and disable calls only queue a
 * task on the Pipeline; the task reaches the private synchronized methods through the static
 * helpers, and those methods share this instance's lock with the install handler. The disabled
 * flag and saved package list in WorkProfileSettings are the shared state; a completed toggle
 * updates both, sends a SEND_DEVICEINFO message and records a SET_WORK_PROFILE_STATE audit event.
 * While disabled, later installs are blocked and added to the saved list.
 */
package workprofile2;

import com.google.inject.Inject;

import app.control.MessageType;

import app.util2.AppListProvider;

import execution.Pipeline;
import execution.SimpleTask;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

/**
 * Disables and re-enables application launch for the work profile.
 */
@Subscriber
public class WorkProfileManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(WorkProfileManager.class);

	private final ApplicationControlManager appControlManager;
	private final WorkProfileSettings settings;
	private final Pipeline executor;
	private final AppListProvider systemInfo;
	private final MessageBus messageSender;
	private final AuditSink eventBus;

	@Inject
	public WorkProfileManager(ApplicationControlManager appControlManager, WorkProfileSettings settings, Pipeline executor, AppListProvider systemInfo, MessageBus messageSender, AuditSink eventBus) {
		this.appControlManager = appControlManager;
		this.settings = settings;
		this.executor = executor;
		this.systemInfo = systemInfo;
		this.messageSender = messageSender;
		this.eventBus = eventBus;
	}

	/**
	 * Static entry point the queued task uses to reach the private disable method.
	 */
	static void disableProfileFromTask(WorkProfileManager manager)
	{
		manager.disableWorkProfile();
	}

	/**
	 * Static entry point the queued task uses to reach the private enable method.
	 */
	static void enableProfileFromTask(WorkProfileManager manager)
	{
		manager.enableWorkProfile();
	}

	/**
	 * Failures are logged and swallowed, so one package that cannot be unblocked does not stop the
	 * loop over the rest.
	 */
	private void reEnableApplication(String pkg) {
		try {
			appControlManager.enableApplicationLaunch(pkg);
			return;
		}
		catch (Exception exception) {
			LOGGER.warn("Failed to re-enabled application {}", pkg, exception);
		}
	}

	private synchronized void disableWorkProfile()
	{
		// A repeated disable changes nothing but still reports success.
		if (settings.isDisabled())
		{
			LOGGER.debug("Profile already disabled");
			postStatus(AuditOutcome.SUCCESS, "Work profile disabled");
			return;
		}

		final Collection<String> installedPackages = systemInfo.listPackages();
		// Holds only packages whose launch was actually blocked, so the failure path undoes just
		// those; if the third of five packages throws, the first two are re-enabled.
		final Set<String> disabledPackages = Collections.synchronizedSet(new HashSet<String>());

		try
		{
			// Blocking stops at the first package that throws, and in that case neither the flag
			// nor the list is written.
			for (final String pkg : installedPackages)
			{
				appControlManager.disableApplicationLaunch(pkg);
				disabledPackages.add(pkg);
			}

			// persist profile state disabled (all launches disabled)
			settings.setDisabled(true);

			// save list of packages whose launch was disabled
			settings.setApps(installedPackages);

			// Send the inventory report
			messageSender.sendMessage(MessageType.SEND_DEVICEINFO.asMessage());

			postStatus(AuditOutcome.SUCCESS, "Work profile disabled");
		}
		catch (final Exception exception)
		{
			// Catches any Exception from blocking, persisting or messaging.
			LOGGER.error("Failed to disable work profile. Re-enabling applications {}", disabledPackages, exception);
			postStatus(AuditOutcome.FAILURE, "Disable work profile");
			reEnableApplications(disabledPackages);
		}
	}

	private synchronized void enableWorkProfile()
	{
		// A repeated enable changes nothing but still reports success.
		if (!settings.isDisabled())
		{
			LOGGER.debug("Profile not disabled");
			postStatus(AuditOutcome.SUCCESS, "Work profile enabled");
			return;
		}

		// Covers packages saved at disable time plus any added on install; packages that fail to
		// unblock are only logged, and the flag is still cleared below.
		for (String pkg : settings.getApps())
		{
			reEnableApplication(pkg);
		}

		//persist work profile status
		settings.setDisabled(false);

		// Removes the saved list, so getApps returns an empty list until the next disable.
		settings.clearApps();

		// Send the inventory report
		messageSender.sendMessage(MessageType.SEND_DEVICEINFO.asMessage());

		postStatus(AuditOutcome.SUCCESS, "Work profile enabled");
	}

	/**
	 * Every audit event from this class uses the SET_WORK_PROFILE_STATE type and the current time.
	 */
	private void postStatus(AuditOutcome status, String description)
	{
		eventBus.log(new AuditEvent(
				new Date(),
				AuditEventType.SET_WORK_PROFILE_STATE,
				status,
				description
		));
	}

	private synchronized void disableNewlyInstalledApp(final String pkg)
	{
		// The caller checks the flag too, but this repeat runs under the lock shared with enable
		// and disable.
		if (!settings.isDisabled())
		{
			return;
		}

		// A HashSet, so reinstalling a package already in the saved list does not duplicate it.
		final Collection<String> packages = new HashSet<String>();

		try
		{
			packages.addAll(settings.getApps());
			// Put new install package to container
			packages.add(pkg);

			// disable newly installed app
			appControlManager.disableApplicationLaunch(pkg);

			// save package names to settings
			settings.setApps(packages);
		}
		catch (final ApplicationControlManagerException e)
		{
			// Only ApplicationControlManagerException is caught; when it is thrown, setApps has
			// not run yet, so the stored list stays unchanged.
			LOGGER.error("Failed to disable newly installed app {}", pkg, e);
		}
	}

	private void reEnableApplications(final Iterable<String> packages)
	{
		for (final String pkg : packages)
		{
			reEnableApplication(pkg);
		}
	}

	/**
	 * Returns as soon as the task is queued; the disable runs later through
	 * disableProfileFromTask.
	 */
	public void disableProfile()
	{
		executor.execute(new SimpleTask<Object, Throwable>() {
			@Override
			protected void executeInternal() throws Throwable
			{
				WorkProfileManager.disableProfileFromTask(WorkProfileManager.this);
			}
		});
	}

	/**
	 * Returns as soon as the task is queued; the enable runs later through enableProfileFromTask.
	 */
	public void enableProfile()
	{
		executor.execute(new SimpleTask<Object, Throwable>() {
			@Override
			protected void executeInternal() throws Throwable
			{
				WorkProfileManager.enableProfileFromTask(WorkProfileManager.this);
			}
		});
	}

	/**
	 * Reads the persisted flag, so a change still queued on the Pipeline is not reflected yet.
	 */
	public boolean isProfileDisabled()
	{
		return settings.isDisabled();
	}

	/**
	 * The package name comes from the "package" extra, and it is blocked only while the profile is
	 * disabled.
	 */
	@Subscriptions(@Subscription("net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
	public void onPackageInstalled(Message2 message)
	{
		if (message.isDestination("net.quaritor.mobicontrol.PACKAGE_INSTALLED") && settings.isDisabled())
		{
			disableNewlyInstalledApp(message.getExtras().getString("package"));
		}
	}
}
