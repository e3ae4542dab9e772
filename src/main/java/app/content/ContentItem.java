package app.content;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A file or folder of the content library (written from its callers). The library keeps a row
 * of it in the content table ({@link ContentManager}: the row id and its parent folder, the
 * server's file id and version, the dates, names, labels, the download state and the path of the
 * downloaded copy); the server describes it in its content messages
 * ({@code comm.messages.ContentInfoSerializer}), whose fields are the same ones under the wire's
 * names: the file id is the message's id, its revision the file version, its title and name the
 * friendly name, its path the virtual path, its start and end times the not-before and not-after
 * dates, its tags the labels. Fields only the wire carries (type, sub-type, category, hash, url,
 * priority, MIME type) are kept as they came. Dates are epoch milliseconds, 0 for none.
 */
public class ContentItem {
    /** A file whose not-after date is this close counts as expiring. */
    static final long EXPIRING_WINDOW_MS = 7L * 24 * 60 * 60 * 1000;
    /** As the library counts new items: unread, and arrived or in effect within 72 hours. */
    static final long RECENT_WINDOW_MS = 72L * 60 * 60 * 1000;

    private long id;
    private long parentId;
    private boolean folder;
    private final int fileId;
    private final int fileVersion;
    private final long fileModificationDate;
    private long fileDownloadDate;
    private final String virtualPath;
    private final String friendlyName;
    private final String description;
    private final String versionNo;
    private final long notBefore;
    private final long notAfter;
    private final int contentAttr;
    private final List<String> labels;
    private final int networkType;
    private final String sourceFile;
    private final int fileAttr;
    private long fileSize;
    private final String notes;
    private final boolean read;
    private boolean downloaded;
    private final boolean onDemand;
    private String systemPath;
    private final long arriveTime;

    private int type;
    private int subType;
    private int category;
    private long addedTime;
    private String hash;
    private String url;
    private int priority;
    private String mimeType;

    public ContentItem(long id, int fileId, int fileVersion, long fileModificationDate, long fileDownloadDate,
                       String virtualPath, String friendlyName, String description, String versionNo,
                       long notBefore, long notAfter, int contentAttr, List<String> labels, int networkType,
                       String sourceFile, int fileAttr, long fileSize, String notes, boolean read,
                       boolean downloaded, boolean onDemand, String systemPath, long arriveTime) {
        this.id = id;
        this.fileId = fileId;
        this.fileVersion = fileVersion;
        this.fileModificationDate = fileModificationDate;
        this.fileDownloadDate = fileDownloadDate;
        this.virtualPath = virtualPath;
        this.friendlyName = friendlyName;
        this.description = description;
        this.versionNo = versionNo;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.contentAttr = contentAttr;
        this.labels = labels == null ? new ArrayList<>() : new ArrayList<>(labels);
        this.networkType = networkType;
        this.sourceFile = sourceFile;
        this.fileAttr = fileAttr;
        this.fileSize = fileSize;
        this.notes = notes;
        this.read = read;
        this.downloaded = downloaded;
        this.onDemand = onDemand;
        this.systemPath = systemPath;
        this.arriveTime = arriveTime;
    }

    /**
     * An item as the server's content message describes it; it has no row yet (id -1) and is not
     * downloaded. {@code fullUpdate}, {@code simple} and {@code startup} are flags of the message,
     * not of the file, and are not kept.
     */
    public static ContentItem create(int type, int subType, long addedTime, long modifiedTime, String name, String path,
                                     String hash, String url, long startTime, long endTime, int priority, List<String> tags,
                                     int revision, String title, long id, int category, String mimeType, boolean fullUpdate,
                                     boolean simple, boolean startup, long receivedTime) {
        final String friendlyName = title == null || title.isEmpty() ? name : title;
        final ContentItem item = new ContentItem(-1, (int) id, revision, modifiedTime, 0, path, friendlyName, "",
                String.valueOf(revision), startTime, endTime, category, tags, subType, url, type, 0, "",
                false, false, false, null, receivedTime);
        item.type = type;
        item.subType = subType;
        item.category = category;
        item.addedTime = addedTime;
        item.hash = hash;
        item.url = url;
        item.priority = priority;
        item.mimeType = mimeType;
        return item;
    }

    /**
     * A folder of the library: its virtual path, its name, under the given parent folder, kept in
     * the cache directory under the same path.
     */
    public static ContentItem of(long parentId, String path, String cacheDir, String name) {
        final ContentItem folder = new ContentItem(-1, 0, 0, 0, 0, path, name, "", "", 0, 0, 0,
                Collections.emptyList(), 0, "", 0, 0, "", true, true, false,
                new File(cacheDir, path).getPath(), System.currentTimeMillis());
        folder.parentId = parentId;
        folder.folder = true;
        return folder;
    }

    /** A copy of every field, for a message that must not share the item. */
    public ContentItem copy() {
        final ContentItem copy = new ContentItem(id, fileId, fileVersion, fileModificationDate, fileDownloadDate,
                virtualPath, friendlyName, description, versionNo, notBefore, notAfter, contentAttr, labels,
                networkType, sourceFile, fileAttr, fileSize, notes, read, downloaded, onDemand, systemPath, arriveTime);
        copy.parentId = parentId;
        copy.folder = folder;
        copy.type = type;
        copy.subType = subType;
        copy.category = category;
        copy.addedTime = addedTime;
        copy.hash = hash;
        copy.url = url;
        copy.priority = priority;
        copy.mimeType = mimeType;
        return copy;
    }

    public long getId() {
        return id;
    }

    /** The row id, as the screens pass it back to load the item. */
    public long getContentId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /** The value a listing groups the item by: its parent folder. */
    public long getOverridableValue() {
        return parentId;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    /** A file of the library whose copy is on the device: its button opens it (else downloads it). */
    public boolean isFile() {
        return !folder && downloaded;
    }

    public int getFileId() {
        return fileId;
    }

    /** The server's id of the file, which its download jobs are kept by. */
    public int getSourceId() {
        return fileId;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public int getVersion() {
        return fileVersion;
    }

    public int getRevision() {
        return fileVersion;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public long getFileModificationDate() {
        return fileModificationDate;
    }

    public long getModificationDate() {
        return fileModificationDate;
    }

    public long getModifiedTime() {
        return fileModificationDate;
    }

    public long getLastModified() {
        return fileModificationDate;
    }

    public long getModifiedDate() {
        return fileModificationDate;
    }

    /** When the item reached the device. */
    public long getCreatedDate() {
        return arriveTime;
    }

    public long getFileDownloadDate() {
        return fileDownloadDate;
    }

    public long getDownloadDate() {
        return fileDownloadDate;
    }

    public void setDownloadDate(Date date) {
        this.fileDownloadDate = date.getTime();
    }

    public String getVirtualPath() {
        return virtualPath;
    }

    public String getPath() {
        return virtualPath;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getName() {
        return friendlyName;
    }

    public String getTitle() {
        return friendlyName;
    }

    /** The file's name as the user knows it, with its extension (the copy on disk has none). */
    public String getFileName() {
        return friendlyName;
    }

    public String getDescription() {
        return description;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public long getStartDate() {
        return notBefore;
    }

    public long getStartTime() {
        return notBefore;
    }

    public long getEffectiveDate() {
        return notBefore;
    }

    public boolean hasStartDate() {
        return notBefore > 0;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public long getEndDate() {
        return notAfter;
    }

    public long getEndTime() {
        return notAfter;
    }

    public long getExpiryDate() {
        return notAfter;
    }

    public boolean hasEndDate() {
        return notAfter > 0;
    }

    public boolean isExpired() {
        return hasEndDate() && notAfter <= System.currentTimeMillis();
    }

    /** Not yet expired, and expiring within a week. */
    public boolean isExpiring() {
        final long now = System.currentTimeMillis();
        return hasEndDate() && notAfter > now && notAfter - now <= EXPIRING_WINDOW_MS;
    }

    public int getContentAttr() {
        return contentAttr;
    }

    public List<String> getLabels() {
        return labels;
    }

    public List<String> getTags() {
        return labels;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public int getFileAttr() {
        return fileAttr;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getSize() {
        return fileSize;
    }

    /** The size the file has when complete: its size on the server, or once received. */
    public long getTotalSize() {
        return fileSize;
    }

    /**
     * The bytes of the file on the device: all of it once downloaded (a folder counts as
     * complete), otherwise what a partial copy holds so far.
     */
    public long getDownloadedSize() {
        if (folder || downloaded) {
            return fileSize;
        }
        final File copy = getFile();
        return copy.isFile() ? copy.length() : 0;
    }

    public void setSize(long size) {
        this.fileSize = size;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isRead() {
        return read;
    }

    /** Not yet opened, and arrived or in effect within the last 72 hours. */
    public boolean isNew() {
        return !read && System.currentTimeMillis() - Math.max(arriveTime, notBefore) < RECENT_WINDOW_MS;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** A file whose copy on the device is not complete yet: its download is still under way. */
    public boolean isInProgress() {
        return !folder && !downloaded;
    }

    public boolean isOnDemand() {
        return onDemand;
    }

    /** A pushed file (not on demand) is downloaded whatever the user does. */
    public boolean isForceDownload() {
        return !onDemand;
    }

    public String getSystemPath() {
        return systemPath;
    }

    public void setSystemPath(String systemPath) {
        this.systemPath = systemPath;
    }

    /** The downloaded copy (or the folder) on the device. */
    public File getFile() {
        return new File(systemPath == null ? "" : systemPath);
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public long getAddedTime() {
        return addedTime == 0 ? arriveTime : addedTime;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public int getCategory() {
        return category;
    }

    public String getHash() {
        return hash;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public String getMimeType() {
        return mimeType;
    }
}
