package app.content;

import com.google.common.base.Optional;

import app.messagebus.MessageBus;
import app.schedule.SystemClock2;
import app.util2.DateUtils2;
import app.stream.FluentStream;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import javax.inject.Inject;

/**
 * Helper class with methods for working with files in the content library.
 */
public class ContentFileManager {

    private final ContentManager contentRepository;
    private final SystemClock2 clock;
    private final MessageBus broadcaster;

    @Inject
    public ContentFileManager(ContentManager contentRepository, SystemClock2 clock, MessageBus broadcaster) {
        this.contentRepository = contentRepository;
        this.clock = clock;
        this.broadcaster = broadcaster;
    }


    /**
     * Keeps only the files of a list that are still valid by their date range.
     */
    private FluentStream<ContentItem> filterDownloadable(List<ContentItem> contentList) {
        return FluentStream.of(contentList).filter(this::isStillValid);
    }


    /**
     * Returns a first found currently available file in a list of files.
     */
    private Optional<ContentItem> findFirstActive(List<ContentItem> contentList) {
        return FluentStream.of(contentList).findFirst(this::isCurrentlyActive);
    }


    /**
     * Checks if a file is still downloadable based on its date range.
     */
    private Boolean isStillValid(ContentItem item) {
        boolean hasStart = item.hasStartDate();
        boolean hasEnd = item.hasEndDate();

        // Each date is truncated to the start of its day in its zone, so the comparisons below are
        // by calendar day and ignore the time of day.
        ZonedDateTime startZoned = DateUtils2.toZonedDateTime(item.getStartDate(), ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime finishZoned = DateUtils2.toZonedDateTime(item.getEndDate(), ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime nowZoned = DateUtils2.toZonedDateTime(clock.now(), ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS);

        // A missing start or end date places no limit on that side.
        boolean afterStart = !hasStart || startZoned.isAfter(nowZoned);
        boolean beforeEnd = !hasEnd || finishZoned.isAfter(nowZoned);

        return afterStart && beforeEnd;
    }


    /**
     * Checks if a file is currently relevant based on its date range.
     */
    private Boolean isCurrentlyActive(ContentItem item) {
        boolean hasStart = item.hasStartDate();
        boolean hasEnd = item.hasEndDate();

        ZonedDateTime startZoned = DateUtils2.toZonedDateTime(item.getStartDate(), ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime finishZoned = DateUtils2.toZonedDateTime(item.getEndDate(), ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime nowZoned = DateUtils2.toZonedDateTime(clock.now(), ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS);

        // Here an end day equal to today passes. In isStillValid the end day must be strictly
        // after today.
        boolean beforeEnd = !hasEnd || finishZoned.isEqual(nowZoned) || finishZoned.isAfter(nowZoned);
        boolean afterStart = !hasStart || !startZoned.isAfter(nowZoned);

        return afterStart && beforeEnd;
    }


    /**
     * Returns a list files with the same {@link ContentItem#getFileId()} from the content library.
     */
    public List<ContentItem> getFilesWithSameId(ContentItem item) {
        return contentRepository.findVersions(item.getFileId());
    }

    /**
     * Returns true, if a file is ready to download.
     * Returns true, if a file is forced to download, even it's a duplicate.
     * Returns false, if a file is a duplicate.
     */
    public boolean isReadyToDownload(ContentItem contentItem) {
        // Forced items short-circuit the check, so no repository lookup runs for them.
        return contentItem.isForceDownload() || !isDuplicate(contentItem);
    }


    /**
     * Returns true, if a file with the same id and version is currently active
     * or still valid in the content library.
     */
    public boolean isDuplicate(ContentItem contentItem) {
        List<ContentItem> contentList = contentRepository.findVersions(contentItem.getFileId());
        // Only the first active version in the order the repository returns is compared. Later
        // active versions are covered by the fallback below, and only if they are also still
        // valid.
        Optional<ContentItem> firstItemFromList = findFirstActive(contentList);

        boolean isDuplicate =
                firstItemFromList.isPresent() &&
                        firstItemFromList.get().getFileId() == contentItem.getFileId() &&
                        firstItemFromList.get().getVersion() == contentItem.getVersion();
        if (!isDuplicate) {
            // Fallback check: any still-valid version with the same id and version also counts as
            // a duplicate.
            isDuplicate = filterDownloadable(contentList).anyMatch(normalContentFile ->
                            contentItem.getFileId() == normalContentFile.getFileId() &&
                                    contentItem.getVersion() == normalContentFile.getVersion()
            );

        }

        return isDuplicate;
    }


    /**
     * Returns a file from the content library by fileId and version.
     */
    public ContentItem findFile(int fileId, int version) {
        return contentRepository.findByFileVersion(fileId, version);
    }


    /**
     * Returns a file from the content library by its identifier.
     */
    public ContentItem findFileById(long _id) {
        return contentRepository.findById(_id);
    }


    /**
     * Updates the read status of a file and notifies that the unread number changed.
     */
    public void markUnread(ContentItem item) {
        contentRepository.setReadStatus(item.getId(), true);
        broadcaster.postMessage("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
    }
}
