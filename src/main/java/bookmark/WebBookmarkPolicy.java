/*
 * Applies the web bookmark payload as a reporting feature. apply queues a task that removes the
 * bookmarks recorded as added earlier, adds the configured ones, and records which adds succeeded.
 * wipe, also run on the agent-wipe message, queues removal of the recorded bookmarks and then
 * clears all stored bookmark settings. Both methods return as soon as the work is queued on the
 * Pipeline.
 */
package bookmark;

import app.feature.FeatureException;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

import policy.feature.FeatureType;

@Subscriber
public class WebBookmarkPolicy extends ReportingFeature {

    private final WebBookmarkStorage bookmarkStorage;
    private final Pipeline taskQueue;
    private final BookmarkStore bookmarkStore;

    @Inject
    public WebBookmarkPolicy(final BookmarkStore bookmarkStore,
                             final WebBookmarkStorage bookmarkStorage,
                             final Pipeline taskQueue,
                             final FeatureReportService reportService) {

        super(reportService, bookmarkStorage);
        this.bookmarkStore = bookmarkStore;
        this.bookmarkStorage = bookmarkStorage;
        this.taskQueue = taskQueue;
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.WEB_BOOKMARK;
    }

    @Override
    public void apply() throws FeatureException {
        taskQueue.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                // The task calls back into the outer instance through a static helper.
                addStoredBookmarks(WebBookmarkPolicy.this);
            }
        });
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureException {
        taskQueue.execute(new SimpleTask<Object, FeatureException>() {
            @Override
            protected void executeInternal() {
                removeAllBookmarks(WebBookmarkPolicy.this);
            }
        });
    }

    // Rollback does nothing.
    @Override
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.feature", action = "rollback"))
    public void rollback()

            throws FeatureException {
    }

    private void replaceWithStored() {
        // Removing the earlier state first keeps re-applies from leaving stale or duplicate
        // browser entries. Saving only the successful adds lets the next apply or wipe remove
        // exactly those.
        bookmarkStore.removeBookmarks(bookmarkStorage.getPendingBookmarks());
        List<Bookmark> addedBookmarks = bookmarkStore.addBookmarks(bookmarkStorage.getBookmarks());
        bookmarkStorage.saveBookmarkState(addedBookmarks);
    }

    static void addStoredBookmarks(final WebBookmarkPolicy policy) {
        policy.replaceWithStored();
    }

    private void clearBookmarks() {
        // Removal must come before clearAll, because clearAll deletes the state section that lists
        // what to remove.
        bookmarkStore.removeBookmarks(bookmarkStorage.getPendingBookmarks());
        bookmarkStorage.clearAll();
    }

    static void removeAllBookmarks(final WebBookmarkPolicy policy) {
        policy.clearBookmarks();
    }

}
