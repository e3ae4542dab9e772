/*
 * Holds a package-level logger named after KioskForegroundActivitiesTrackerHandler, for code in
 * this package.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class KioskForegroundActivitiesTrackerHandlerKt {
	static final Logger LOGGER = LoggerFactory.getLogger(KioskForegroundActivitiesTrackerHandler.class);
}
