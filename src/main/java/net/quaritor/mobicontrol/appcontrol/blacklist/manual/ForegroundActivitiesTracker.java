package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import app.util2.TimeOutFactory;

import java.util.Objects;

import net.quaritor.mobicontrol.appcontrol.ComponentName;
import net.quaritor.mobicontrol.appcontrol.ForegroundComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ForegroundActivitiesTracker {

	/**
	 * Total time budget, in milliseconds, for polling the foreground activity in
	 * getForegroundActivityAfter.
	 */
	private static final long TIMEOUT_PERIOD_MILLIS = 666;
	public static final Companion Companion = new Companion();
	private static final Logger LOGGER = LoggerFactory.getLogger(ForegroundActivitiesTracker.class);

	private final ForegroundComponent foregroundComponent;
	private final TimeOutFactory timeOutFactory;

	@Inject
	public ForegroundActivitiesTracker(
			final ForegroundComponent foregroundComponent,
			final TimeOutFactory timeOutFactory
	) {
		this.foregroundComponent = foregroundComponent;
		this.timeOutFactory = timeOutFactory;
	}

	private ComponentName trackForegroundActivityChangedFrom(long startSearchFromTime, ComponentName blocked) {
		ComponentName componentName = foregroundComponent.getForegroundActivitySinceTime(startSearchFromTime);
		// A null result, or one equal to the blocked component, yields null so the caller keeps
		// polling.
		if (componentName != null && !Objects.equals(blocked, componentName)) {
			LOGGER.debug("{} to {}", blocked, componentName);
			return componentName;
		}
		return null;
	}

	/**
	 * Busy-polls the foreground component until it reports an activity, seen since the given time,
	 * that differs from activityName. It returns null if the 666 ms timeout expires first.
	 */
	public ComponentName getForegroundActivityAfter(long startSearchFromTime, ComponentName activityName) {
		LOGGER.debug("begin");
		TimeOutFactory.TimeOut timeOut = timeOutFactory.create(TIMEOUT_PERIOD_MILLIS);
		ComponentName componentName = null;
		// polls until the foreground activity changes or the timeout expires
		while (componentName == null && !timeOut.isExpired()) {
			componentName = trackForegroundActivityChangedFrom(startSearchFromTime, activityName);
		}
		LOGGER.debug("end");
		return componentName;
	}

	/**
	 * Empty holder with a private constructor, exposed through the static Companion field, with no
	 * members of its own.
	 */
	public static final class Companion {
		private Companion() {
		}
	}
}
