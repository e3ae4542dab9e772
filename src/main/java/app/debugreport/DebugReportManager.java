/*
 * Entry points for debug reports: listing collector names, sending a report, dumping one with a
 * password and a notification, and dumping a filtered set followed by a completion callback.
 */
package app.debugreport;

import java.util.Set;

import app.catalog.detection.LogCollector;

import kotlin.jvm.functions.Function1;

public interface DebugReportManager {

	Set<String> getItemNames();

	void sendReport();

	void dumpReportAndNotify(String filePath, String password, boolean isDatabaseEnabled,
			boolean isMediaEnabled, boolean isTextEnabled);

	void dumpReportFiltered(String filePath, boolean isCoreEnabled,
			Function1<? super LogCollector, Boolean> isEnabled, Runnable onFinish);
}
