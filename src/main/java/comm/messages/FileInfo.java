/*
 * Describes a file by name, parent path, attribute bits, size, modification time and change time.
 * Instances are read from disk, built from given values or restored from a settings section.
 * Storage sections are keyed by the decimal hash code of an id string, so saveToStorage,
 * loadFromStorage and removeFromStorage must be given the same id to reach the same section.
 * isSameVersion and equals compare instances on different sets of fields.
 */
package comm.messages;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.FileUtils2;

import java.io.File;

public class FileInfo
{
    public static final int ATTR_READ_ONLY = 0x0001;
    public static final int ATTR_HIDDEN =    0x0002;
    public static final int ATTR_SYSTEM =    0x0004;
    public static final int ATTR_NORMAL=     0x0080;
    public static final int ATTR_DIRECTORY = 0x0010;
    public static final int ATTR_TEMPORARY = 0x0100;
    public static final int ATTR_PINNED = 0x800000;
    /**
     * -1 has every bit set, so attributes must be checked against it before any bit test, as
     * isDirectory does.
     */
    public static final int ATTR_UNKNOWN = -1;

    private static final String ATTR_KEY = "attr";
    private static final String SIZE_KEY = "size";
    private static final String CHANGE_TIME_KEY = "ct";
    private static final int RECENT_WINDOW_MS = 2000;

    private final File file;
    private final String name;
    private final String parentPath;
    private int attributes;
    private long size;
    private long modifiedTime;
    private long changeTime;

    public static void removeFromStorage(SettingsStorage storage, String id)
    {
        storage.remove(String.valueOf(id.hashCode()));
    }

    public static FileInfo fromPath(String path, SettingsStorage settingsStorage)
    {
        FileInfo fileInfo = new FileInfo(path);
        fileInfo.refreshFromFile(settingsStorage);

        return fileInfo;
    }

    public static FileInfo loadFromStorage(SettingsStorage storage, String key)
    {
        String settingsKey = String.valueOf(key.hashCode());
        SettingsSection section = storage.getSection(settingsKey);

        //check for -1, in case entry is missing
        int attr = section.getEntry(ATTR_KEY).asInteger().or(ATTR_UNKNOWN);
        long size = section.getEntry(SIZE_KEY).asLong().or(0L);
        long modTime = section.getEntry("mt").asLong().or(0L);
        long changeTime = section.getEntry(CHANGE_TIME_KEY).asLong().or(0L);

        FileInfo fileInfo = new FileInfo(key);
        fileInfo.attributes = attr;
        fileInfo.changeTime = changeTime;
        fileInfo.modifiedTime = modTime;
        fileInfo.size = size;
        return fileInfo;
    }

    public void reset()
    {
        this.attributes = ATTR_UNKNOWN;
        this.modifiedTime = 0L;
        this.size = 0L;
        this.changeTime = 0L;
    }

    public FileInfo(File file)
    {
        this.file = file;
        this.name = file.getName();
        // The parent path is stored with a trailing separator here. The five-argument constructor
        // stores it as returned by getParent, and getFullPath passes it through
        // withTrailingSeparator again.
        this.parentPath = FileUtils2.withTrailingSeparator(file.getParent());
    }

    public FileInfo(String name)
    {
        this.file = new File(name);
        this.name = this.file.getName();
        this.parentPath = FileUtils2.withTrailingSeparator(file.getParent());
    }

    public boolean isSameVersion(FileInfo fileInfo)
    {
        long timeDiff = fileInfo.getModifiedTime() - getModifiedTime();

        // The same version means an equal size and modification times less than 2000 ms apart in
        // either direction. Example: times 10000 and 11999 match, but 10000 and 12000 do not.
        return fileInfo.getSize() - this.size == 0 && Math.abs(timeDiff) < RECENT_WINDOW_MS;
    }

    protected void refreshFromFile(SettingsStorage settingsStorage)
    {
        // Attributes start as unknown, so a missing file keeps ATTR_UNKNOWN while its size and
        // times keep their previous values.
        this.attributes = ATTR_UNKNOWN;

        if(this.file.exists())
        {
            // The cached modification time also serves as the change time.
            this.modifiedTime = FileUtils2.getCachedModifiedTime(this.file, settingsStorage);
            this.changeTime = this.modifiedTime;

            this.size = this.file.length();
            // An existing file starts from ATTR_NORMAL and ORs in the read-only and directory
            // bits. Example: an unwritable directory gets 0x0080 | 0x0001 | 0x0010 = 0x0091.
            this.attributes = ATTR_NORMAL;

            if(!this.file.canWrite())
                this.attributes |= ATTR_READ_ONLY;

            if(this.file.isDirectory())
                this.attributes |= ATTR_DIRECTORY;
        }
    }

    public FileInfo(String name, int attributes, long size, long modifiedTime, long changeTime)
    {
        this.file = new File(name);
        this.name = this.file.getName();
        this.parentPath = this.file.getParent();
        this.attributes = attributes;
        this.size = size;
        this.modifiedTime = modifiedTime;
        this.changeTime = changeTime;
    }

    public int getAttributes()
    {
        return attributes;
    }

    /**
     * Equality compares the name, the attribute bits and the size.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof FileInfo))
            return false;
        FileInfo other = (FileInfo) o;
        // Times and the parent path are not compared, so two files with the same name, attributes
        // and size in different folders are equal.
        return name.equals(other.name) && this.attributes == other.attributes && this.size == other.size;
    }

    public long getChangeTime()
    {
        return changeTime;
    }

    public File getFile()
    {
        return file;
    }

    @Override
    public int hashCode()
    {
        // ORs the same three fields that equals compares, then truncates to int, so equal objects
        // get equal hash codes.
        return (int) ((long) name.hashCode() | this.attributes | this.size);
    }

    public String getName()
    {
        return name;
    }

    public String getFullPath()
    {
        return FileUtils2.withTrailingSeparator(parentPath) + this.name;
    }

    public long getSize()
    {
        return size;
    }

    public long getModifiedTime()
    {
        return modifiedTime;
    }

    public boolean isDirectory()
    {
        // An unknown value has every bit set, so it is excluded explicitly rather than read as a
        // directory.
        return this.attributes != ATTR_UNKNOWN && ((this.attributes & ATTR_DIRECTORY) != 0);
    }

    public boolean exists()
    {
        return this.file.exists();
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void saveToStorage(SettingsStorage storage, String id)
    {
        String settingsKey = String.valueOf(id.hashCode());
        SettingsSection section = storage.getSection(settingsKey);
        section.putEntry(ATTR_KEY, StorageValue.ofInt(this.attributes));
        section.putEntry(SIZE_KEY, StorageValue.ofLong(this.size));
        // The modification time uses the literal key "mt", the same key loadFromStorage reads.
        section.putEntry("mt", StorageValue.ofLong(this.modifiedTime));
        section.putEntry(CHANGE_TIME_KEY, StorageValue.ofLong(this.changeTime));
        // The section is saved only after all four entries are set.
        storage.save(section);
    }

    @Override
    public String toString()
    {
        return String.format("FileInfo:[%s] size[%d] attr[%d] mod[%d]", name, size, attributes, getModifiedTime());
    }
}
