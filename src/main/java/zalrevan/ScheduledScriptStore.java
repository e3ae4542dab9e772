/*
 * Reads scheduled-script entries from the "SchedSec" settings section and turns each into a
 * ScheduleEntry. getZalreVan reads the stored count, loads the action string at each index and
 * splits it on '|'. From that it builds a repeating or single-time IntervalSchedule, or no
 * schedule for on-reboot entries. Missing or malformed entries are logged, reported as errors on
 * the message bus and dropped, so one bad entry never stops the rest.
 */
package zalrevan;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import app.schedule.IntervalSchedule;
import app.schedule.Schedule;
import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.messagebus.MessageBus;
import strings.StringKey;
import strings.StringRetriever;
import app.util2.DateUtils2;
import app.util2.TimeZoneProvider;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledScriptStore extends SectionPayload {
  private static final String STORAGE_NAME = "SchedSec";

  /**
   * Both keys sit under the section root: the count lives in SchedActionCount, and each entry
   * lives in SchedAction at its index.
   */
  static final SettingsKey ROOT_KEY = SettingsKey.of(STORAGE_NAME);
  static final SettingsKey ACTION_COUNT_KEY = ROOT_KEY.withGroup("SchedActionCount");
  static final SettingsKey ACTION_KEY = ROOT_KEY.withGroup("SchedAction");

  public static final String SCRIPT_NAME_PREFIX = "SCHEDULED_SCRIPT_";
  /**
   * Used as the end value for repeating schedules.
   */
  private static final long MAX_SCHEDULE_TIME = 946080000000000L;

  private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledScriptStore.class);
  /**
   * String.split takes a regex, so the pipe must be escaped; an unescaped pipe would split between
   * every character.
   */
  private static final String FIELD_SEPARATOR = "\\|";

  private static final int FIELD_INDEX_ONE = 1;
  private static final int FIELD_INDEX_TWO = 2;
  private static final int FIELD_INDEX_THREE = 3;
  private static final int FIELD_INDEX_FOUR = 4;

  /**
   * Fields 0 to 2 are required, with index 1 the script name and index 2 the schedule; later
   * fields are optional flags.
   */
  private static final int MIN_FIELD_COUNT = 3;

  private final StringRetriever scriptManager;
  private final BusMessageFactory messageFactory;
  private final TimeZoneProvider timeProvider;

  private final MessageBus messageSender;

  @Inject
  public ScheduledScriptStore(SettingsStorage settingsStorage, StringRetriever scriptManager, BusMessageFactory messageFactory, TimeZoneProvider timeProvider, MessageBus messageSender) {
    super(STORAGE_NAME, settingsStorage);
    this.scriptManager = scriptManager;
    this.messageFactory = messageFactory;
    this.timeProvider = timeProvider;
    this.messageSender = messageSender;
  }


  /**
   * Same argument positions as the repeating case in parseSchedule, but with at + 1 where
   * MAX_SCHEDULE_TIME goes and 1000 where the interval goes.
   */
  private static Schedule createScheduleAt(int index, long at) {
    String scName = SCRIPT_NAME_PREFIX + index;
    return new IntervalSchedule(scName, at, at + 1L, 1000L, true);
  }

  private Optional<ScheduleEntry> loadScheduledScript(int index) {
    SettingsKey key = ScheduledScriptStore.ACTION_KEY.withIndex(index);
    // An absent value maps to null and is reported as not found rather than parsed.
    String actionStr = storage.getValue(key).getString().orNull();

    if (actionStr == null) {
      LOGGER.error("No {} found", key);
      messageSender.send(messageFactory.createMessageWithLevel(scriptManager.get(StringKey.SCHEDULED_SCRIPT_NOT_FOUND, key), LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
      return Optional.absent();
    }
    return parseScheduledScript(index, key, actionStr);
  }


  /**
   * The schedule field is "interval,start" with both in seconds: for example, "60,1000" with delta
   * 0 gives startAt 1000000 ms and a 60-second interval, while "0,1000" gives a single-time
   * schedule at the same start. A field with no comma or with non-numeric parts throws, and
   * parseScheduledScript catches it.
   */
  private static Schedule parseSchedule(int index, String fullTimeSchedule, long delta) {
    String[] tokens = fullTimeSchedule.split(",");
    long startAt = Long.parseLong(tokens[FIELD_INDEX_ONE]) * 1000 - delta;
    long interval = DateUtils2.secondsToMillis(Long.parseLong(tokens[0]));
    if (interval == 0L) {
      return createScheduleAt(index, startAt);
    } else {
      return new IntervalSchedule(SCRIPT_NAME_PREFIX + index, startAt, MAX_SCHEDULE_TIME, interval, true);
    }
  }

  private Optional<ScheduleEntry> parseScheduledScript(int index, SettingsKey key, String actionStr) {
    Schedule schedule;
    try {
      LOGGER.debug("{} - {}", index, actionStr);
      String[] tokens = actionStr.split(FIELD_SEPARATOR);

      if (tokens.length < MIN_FIELD_COUNT) {
        LOGGER.error("invalid format {} - {}", index, actionStr);
        messageSender.send(messageFactory.createMessageWithLevel(scriptManager.get(StringKey.SCHEDULED_SCRIPT_INVALID_FORMAT, key), LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
        return Optional.absent();
      }

      // For example, "a|s.js|60,1000|1|0" yields name s.js, schedule "60,1000", notify true and
      // onReboot false, and because the fifth field is "0" the time zone offset is applied.
      String fullTimeSchedule = tokens[FIELD_INDEX_TWO];
      String scriptName = tokens[FIELD_INDEX_ONE];
      // Read from whichever field is last, so its position moves with the field count.
      boolean onReboot = "1".equals(tokens[tokens.length - 1]);

      // A missing fourth field means no notification.
      boolean isNotifyOnRun = (tokens.length > 3) && ("1".equals(tokens[FIELD_INDEX_THREE]));
      if (!onReboot) {

        // The time zone offset is only applied when a fifth field is present and is not "1"
        boolean isServerTime = !((tokens.length > 4) && !"1".equals(tokens[FIELD_INDEX_FOUR]));
        // The offset for the current instant is subtracted from the start time in parseSchedule.
        long delta = isServerTime ? 0 : timeProvider.getOffsetMillis(System.currentTimeMillis());
        schedule = parseSchedule(index, fullTimeSchedule, delta);

      } else {
        // On-reboot entries get no schedule; ScheduledScriptFeature runs them at boot instead.
        schedule = null;
      }
      return Optional.of(ScheduleEntry.create(schedule, scriptName, isNotifyOnRun, onReboot));

    } catch (Exception e) {
      LOGGER.error("exception in getZalreVan {}", key, e);
      messageSender.send(messageFactory.createMessageWithLevel(scriptManager.get(StringKey.SCHEDULED_SCRIPT_INVALID_FORMAT, key), LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
      return Optional.absent();
    }
  }

  public List<ScheduleEntry> getZalreVan() {
    // A missing count reads as 0 and yields an empty list without reading any entry key.
    int length = (storage.getValue(ACTION_COUNT_KEY).getInteger().or(0));
    if (length <= 0) {
      return ImmutableList.of();
    }
    List<Optional<ScheduleEntry>> result = new ArrayList<Optional<ScheduleEntry>>();
    // Each call re-reads and re-parses storage, so errors for bad entries are logged and sent
    // again every time.
    for (int i = 0; i < length; i++) {
      result.add(loadScheduledScript(i));
    }
    // Absent results are dropped, so the list may be shorter than the count, while each schedule
    // name keeps its stored index.
    return ImmutableList.copyOf(Optional.presentInstances(result));
  }
}
