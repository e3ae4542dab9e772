package app.content;

import java.util.Set;

/**
 * Which content library items the list shows (written from its callers: the stored filter flag
 * and the active labels; the settings screen's filter rows are the flag's bits in order). A file
 * is shown when it is in at least one chosen category (downloaded, not downloaded, new, expiring,
 * expired; all five are chosen unless the user changed them) and, when labels are active, carries
 * one of them. Folders are always shown.
 */
public class ContentFilter {
    static final int DOWNLOADED = 1;
    static final int NOT_DOWNLOADED = 2;
    static final int NEW = 4;
    static final int EXPIRING = 8;
    static final int EXPIRED = 16;

    private final int flag;
    private final Set<String> activeLabels;

    public ContentFilter(final int flag, final Set<String> activeLabels) {
        this.flag = flag;
        this.activeLabels = activeLabels;
    }

    public boolean accepts(final ContentItem item) {
        if (item.isFolder()) {
            return true;
        }
        return inChosenCategory(item) && hasActiveLabel(item);
    }

    private boolean inChosenCategory(final ContentItem item) {
        int categories = item.isDownloaded() ? DOWNLOADED : NOT_DOWNLOADED;
        if (item.isNew()) {
            categories |= NEW;
        }
        if (item.isExpiring()) {
            categories |= EXPIRING;
        }
        if (item.isExpired()) {
            categories |= EXPIRED;
        }
        return (categories & flag) != 0;
    }

    private boolean hasActiveLabel(final ContentItem item) {
        if (activeLabels == null || activeLabels.isEmpty()) {
            return true;
        }
        for (String label : item.getLabels()) {
            if (activeLabels.contains(label)) {
                return true;
            }
        }
        return false;
    }
}
