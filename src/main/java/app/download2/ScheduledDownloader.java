package app.download2;

import app.util2.DateUtils2;
import java.text.ParseException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.SSLSocketFactory;

import app.catalog.AppSchedule;
import app.catalog.ScheduleDay;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

import kotlin.ranges.IntRange;

import app.agent2.StorageSpaceProvider;
import app.netinfo.ConnectivityState;

/**
 * Extends {@link app.download2.FileDownloader} to include schedule-based download logic.
 * This downloader manages download within the allowed time windows defined in the {@link app.catalog.AppSchedule}.
 * The downloader periodically checks the schedule details and manages file transfer.
 */
public final class ScheduledDownloader extends FileDownloader {

    /**
     * Windows close two minutes early. For example, an end of 18:00 becomes 17:58.
     */
    private static final int SCHEDULE_MARGIN_MINUTES = -2;

    private static final int HTTP_PARTIAL_CONTENT = 206;

    /**
     * The schedule is checked on the first call and then on every 8th. With 512 KB chunks that is
     * about every 4 MB read.
     */
    private static final int SCHEDULE_CHECK_INTERVAL = 8; // Check schedule every 8 read checks
    public static final Companion Companion = new Companion();
    /**
     * Filled once at construction for that UTC day and never recomputed.
     */
    private List<Pair<Long, Long>> activeWindows = new ArrayList<>();
    /**
     * True when any schedule was given, even if none is active for the current UTC day.
     */
    private boolean hasSchedules;
    private int checkCounter;
    /**
     * NONE maps to 0, which no DAY_OF_WEEK value (1 to 7) equals, so NONE schedules are never
     * active. IntRange is inclusive, so DAILY covers 1 to 7.
     */
    private static final Map<ScheduleDay, Set<Integer>> scheduleDays = MapsKt.mapOf(TuplesKt.to(ScheduleDay.NONE, SetsKt.setOf(0)), TuplesKt.to(ScheduleDay.SUNDAY, SetsKt.setOf(Calendar.SUNDAY)),
            TuplesKt.to(ScheduleDay.MONDAY, SetsKt.setOf(Calendar.MONDAY)),
            TuplesKt.to(ScheduleDay.TUESDAY, SetsKt.setOf(Calendar.TUESDAY)),
            TuplesKt.to(ScheduleDay.WEDNESDAY, SetsKt.setOf(Calendar.WEDNESDAY)),
            TuplesKt.to(ScheduleDay.THURSDAY, SetsKt.setOf(Calendar.THURSDAY)),
            TuplesKt.to(ScheduleDay.FRIDAY, SetsKt.setOf(Calendar.FRIDAY)),
            TuplesKt.to(ScheduleDay.SATURDAY, SetsKt.setOf(Calendar.SATURDAY)), TuplesKt.to(ScheduleDay.DAILY, CollectionsKt.toSet(new IntRange(Calendar.SUNDAY, Calendar.SATURDAY))),
            TuplesKt.to(ScheduleDay.WEEKDAY, CollectionsKt.toSet(new IntRange(Calendar.MONDAY, Calendar.FRIDAY))),
            TuplesKt.to(ScheduleDay.WEEKEND, SetsKt.setOf(Calendar.SUNDAY, Calendar.SATURDAY)));
    private static final Logger LOG = LoggerFactory.getLogger(ScheduledDownloader.class);

    /**
     * Initializes the downloader with the provided parameters and parses the schedules given.
     * Once parsed, schedules are cached in {@code activeWindows} to ensure proper download
     * adherence to allowed time windows.
     */
    public ScheduledDownloader(URI uri, StorageSpaceProvider freeSpaceChecker, ConnectivityState networkInfo,
                               SSLSocketFactory tLSSocketFactory, SettingsStorage storage, List<? extends SimpleImmutableEntry<String, String>> customRequestHeaders, List<AppSchedule> appSchedules) {
        super(uri, freeSpaceChecker, networkInfo, tLSSocketFactory, storage, (List) customRequestHeaders);
        parseSchedules(appSchedules);
    }

    /**
     * Parses the list of download schedules and keeps only the ones active for the current day.
     * Each valid schedule is translated to epoch time and stored in {@code activeWindows}.
     */
    private void parseSchedules(List<AppSchedule> schedules) {
        // The day is taken in UTC.
        int currentDay = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK);
        hasSchedules = !schedules.isEmpty();
        for (AppSchedule schedule : schedules) {
            String scheduleValue = schedule.getStartTime();
            String scheduleEndValue = schedule.getEndTime();
            ScheduleDay day = schedule.getDayOfWeek();
            Set<Integer> daysOfWeek = scheduleDays.get(day);

            // Validate the current day and proceed if it's valid
            if (daysOfWeek != null && daysOfWeek.contains(currentDay)) {
                try {
                    // An unparsable start or end drops only that schedule. The error is logged.
                    long start = DateUtils2.parseTimeOfDay(scheduleValue).getTimeInMillis();  // Parse the start time
                    Calendar newEndTime = DateUtils2.parseTimeOfDay(scheduleEndValue);
                    newEndTime.add(Calendar.MINUTE, SCHEDULE_MARGIN_MINUTES);
                    long end = newEndTime.getTimeInMillis();
                    LOG.debug("Start: " + start + ", End: " + end);
                    activeWindows.add(new Pair(start, end));
                } catch (ParseException e) {
                    LOG.error("Failed to parse schedule: " + scheduleValue + " - " + scheduleEndValue, e);
                }
            }
        }
    }

    @Override
    public boolean shouldReadMore(int bytesRead, long totalBytes) {
        // Evaluated first, so cancellation and end of stream still stop the loop on every call.
        boolean isActive = super.shouldReadMore(bytesRead, totalBytes);
        // With no schedules at all the schedule never limits reading.
        if (hasSchedules) {
            if (checkCounter == 0 || checkCounter % SCHEDULE_CHECK_INTERVAL == 0) {
                checkCounter = 1; // Reset counter after check
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                boolean isScheduleActive = isInSchedule(calendar);
                // Calls between checks ignore the schedule, so reading can continue for up to 7
                // more chunks after a window closes.
                return isScheduleActive && isActive;
            } else {
                checkCounter++;
            }
        }
        return isActive;
    }

    public final int getCheckCounter() {
        return checkCounter;
    }

    /**
     * Determines if the current time is within an active schedule window.
     */
    public final boolean isInSchedule(Calendar calendar) {
        long currentTimeMillis = calendar.getTimeInMillis();
        List<Pair<Long, Long>> list = this.activeWindows;
        if (!list.isEmpty()) {
            for (Pair<Long, Long> item : list) {
                long start = item.component1().longValue();
                long end = item.component2().longValue();
                // Both window bounds are inclusive.
                if (start <= currentTimeMillis && currentTimeMillis <= end) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setCheckCounter(int checkCounter) {
        this.checkCounter = checkCounter;
    }

    /**
     * Initiates the download process over the given HTTP connection.
     */
    @Override
    public void downloadWithConnection(HttpURLConnection conn, File destFile) throws IOException {

        // Resumes from the current file length. No If-Range is sent, so a changed server file is
        // not detected here.
        if (destFile.exists() && destFile.length() > 0) {
            LOG.debug("Download resume from {} ", destFile.length());
            conn.setRequestProperty("Range", "bytes=" + (destFile.length()) + "-");
        }
        connect(conn);
        int responseCode = conn.getResponseCode();
        // Any status other than 206, including 200 when Range is ignored, restarts the file from
        // the beginning.
        if (responseCode == HTTP_PARTIAL_CONTENT) {
            downloadRange(conn, destFile, destFile.length());
        } else {
            downloadFull(conn, destFile);
        }
    }

    /**
     * Handles actions needed after the download ends.
     * It checks if the file has been fully downloaded and if the current time still falls within the schedule.
     * If the schedule has passed and the file is incomplete, the download is paused.
     */
    @Override
    public void onDownloadEnd(File destFile, long lastModified) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Checks against contentLength and the Last-Modified of this response.
        boolean isFileFullyDownloaded = isFileUpToDate(destFile, lastModified);
        boolean isScheduleValid = isInSchedule(calendar);
        LOG.debug("isFileFullyDownloaded {} , isInSchedule {} currentTime {}", isFileFullyDownloaded, isScheduleValid, calendar.getTimeInMillis());

            // With an empty window list, isInSchedule is false, so any incomplete file is reported
            // as paused rather than ended.
            if (!isScheduleValid && !isFileFullyDownloaded) {
                LOG.debug("Download paused at {} , downloaded size {} ", calendar.getTimeInMillis(),destFile.length());
                notifyListeners(DownloadEvent.DOWNLOAD_PAUSED);

            } else {
                LOG.debug("DOWNLOAD END");
                notifyListeners(DownloadEvent.DOWNLOAD_END);
            }

    }


    public static final class Companion {
        private Companion() {
        }

        /**
         * Exposes the shared day map. Mutability depends on MapsKt.mapOf.
         */
        public final Map<ScheduleDay, Set<Integer>> getScheduleDays() {
            return scheduleDays;
        }
    }
}
