package time

/**
 * A count of [unit] as a duration (written from its caller, ReconnectDelayCalculator): durations are
 * held as a number of milliseconds, which [DurationUtils.toLong] gives back.
 */
fun Long.toDuration(unit: TimeUnit2): Long = this * unit.millis
