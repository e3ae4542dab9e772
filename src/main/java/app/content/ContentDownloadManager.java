package app.content;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The content library's download queue (written from its callers, bound as a singleton by
 * {@link ContentModule}): a job per requested file version, found by the server's file id and
 * version, its state and progress; the file being received from the secure content library's
 * client is marked as downloading until it is released. A finished download leaves the queue.
 */
public class ContentDownloadManager {
    private final List<DownloadJob> jobs = new ArrayList<>();

    /** Queues the item unless a job for its file version is there already. */
    public synchronized DownloadJob addJob(final ContentItem item, final boolean triggered) {
        final Optional<DownloadJob> existing = getJob(item.getSourceId(), item.getVersion());
        if (existing.isPresent()) {
            return existing.get();
        }
        final DownloadJob job = new DownloadJob(item.getId(), item.getSourceId(), item.getVersion(), triggered);
        jobs.add(job);
        return job;
    }

    public synchronized Optional<DownloadJob> getJob(final int sourceId, final int version) {
        for (DownloadJob job : jobs) {
            if (job.matches(sourceId, version)) {
                return Optional.of(job);
            }
        }
        return Optional.absent();
    }

    public Optional<DownloadJob> findDownload(final int fileId, final int version) {
        return getJob(fileId, version);
    }

    public synchronized boolean hasJob(final int sourceId, final int version) {
        return getJob(sourceId, version).isPresent();
    }

    /** The file version has a job that waits or receives (a cancelled download has none). */
    public synchronized boolean isDownloadActive(final int fileId, final int version) {
        final Optional<DownloadJob> job = getJob(fileId, version);
        return job.isPresent()
                && (job.get().getState() == DownloadState.QUEUED || job.get().getState() == DownloadState.DOWNLOADING);
    }

    public synchronized void removeJob(final ContentItem item) {
        final Optional<DownloadJob> job = getJob(item.getSourceId(), item.getVersion());
        if (job.isPresent()) {
            jobs.remove(job.get());
        }
    }

    /** The user cancelled the item's download: its job goes. */
    public void cancel(final ContentItem item) {
        removeJob(item);
    }

    /** The item's last block arrived: its job is done and leaves the queue. */
    public void completeDownload(final ContentItem item) {
        removeJob(item);
    }

    /** Marks the item's job as receiving (the job is made if there is none), or as queued again. */
    public synchronized void setDownloading(final ContentItem item, final boolean downloading) {
        final DownloadJob job = addJob(item, true);
        job.setState(downloading ? DownloadState.DOWNLOADING : DownloadState.QUEUED);
    }

    /** The client stopped receiving the item: a job that did not finish goes. */
    public synchronized void releaseItem(final ContentItem item) {
        final Optional<DownloadJob> job = getJob(item.getSourceId(), item.getVersion());
        if (job.isPresent() && job.get().getState() != DownloadState.DOWNLOADED) {
            jobs.remove(job.get());
        }
    }

    public synchronized List<DownloadJob> getDownloads() {
        return Collections.unmodifiableList(new ArrayList<>(jobs));
    }

    public synchronized void clearDownloads() {
        jobs.clear();
    }

    /** Jobs that wait or receive. */
    public synchronized int queuedCount() {
        int count = 0;
        for (DownloadJob job : jobs) {
            if (job.getState() == DownloadState.QUEUED || job.getState() == DownloadState.DOWNLOADING) {
                count++;
            }
        }
        return count;
    }
}
