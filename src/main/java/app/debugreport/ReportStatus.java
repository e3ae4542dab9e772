/*
 * Report progress states, looked up either by name or by ordinal position.
 */
package app.debugreport;

import com.google.common.base.Optional;

import app.util2.Enums;

public enum ReportStatus {
	REPORT_SENDING,
	REPORT_SENT,
	REPORT_FAILED;

	public static Optional<ReportStatus> forName(String name) {
		return Enums.forName(ReportStatus.class, name);
	}

	public static Optional<ReportStatus> from(int value) {
		// Only ordinals 0 to 2 map, e.g. 1 gives REPORT_SENT; -1 or 3 give absent instead of
		// throwing.
		if (value > -1 && value < ReportStatus.values().length) {
			return Optional.of(ReportStatus.values()[value]);
		}
		return Optional.absent();
	}
}
