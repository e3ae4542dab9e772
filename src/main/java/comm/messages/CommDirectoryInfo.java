package comm.messages;

import com.google.inject.Inject;

import app.codec.IntParser;
import listing.FileListing;
import app.serial.SerialBuffer;
import app.settings.SettingsStorage;
import app.storage2.PathProvider;
import app.util2.DateUtils2;
import app.util2.FileUtils2;
import net.quaritor.comm.CommMsg;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CommDirectoryInfo extends CommMsg {

    public static final int QUERY_DIRECTORY = 0;
    public static final int QUERY_DIRECTORY_LAST = 1;
    public static final int QUERY_FILES = 2;
    public static final int QUERY_DIRECTORY_64_BITS = 3;
    public static final int QUERY_DIRECTORY_LAST_64_BITS = 4;
    public static final int QUERY_FILES_64_BITS = 5;
    private final PathProvider pathResolver;
    private final SettingsStorage fileHasher;
    private int queryType;
    private String basePath = "";
    private long timestamp;
    private FileListing fileList;

    @Inject
    public CommDirectoryInfo(PathProvider pathResolver, SettingsStorage fileHasher) {
        super(31);
        this.pathResolver = pathResolver;
        this.fileList = new FileListing("");
        this.fileHasher = fileHasher;
    }


    private FileInfo readFileEntry(SerialBuffer buffer) throws IOException {
        String entry = buffer.readString();
        if (isResponse()) {
            String fileInfo;
            int permissions;
            long fileLength;
            if (isExtendedQuery()) {
                buffer.readCount();
                permissions = buffer.readCount();
                fileLength = buffer.readLong();
            } else {
                permissions = buffer.readCount();
                fileLength = buffer.readCount();
            }
            long modifiedTime = readTimestamp(buffer);
            long createTime = readTimestamp(buffer);
            fileInfo = new File(this.pathResolver.expandPathTokens(basePath), entry).getAbsolutePath();
            return new FileInfo(fileInfo, permissions, fileLength, modifiedTime, createTime);
        } else {
            String fileInfo = new File(this.pathResolver.expandPathTokens(basePath), entry)
                    .getAbsolutePath();
            return new FileInfo(fileInfo, 0, 0L, 0L, 0L);
        }

    }

    /**
     * File list is array of filename(String) and parameters, see FileInfo for details
     *
     * @param fileCount Number of entries in the array
     * @param buffer    Buffer with filelist to read
     * @throws IOException local exceptions
     */
    private FileListing readFileList(int fileCount, SerialBuffer buffer) throws IOException {
        FileListing fileList = new FileListing(basePath);
        for (int i = 0; i < fileCount; i++) {
            FileInfo fileInfo;
            if (isResponse()) {
                String tempDirPath = FileUtils2.withTrailingSeparator(this.pathResolver.expandPathTokens(basePath));
                File tempFile = new File(tempDirPath, buffer.readString());
                if (!tempFile.exists() || tempFile.canRead()) {
                    fileInfo = FileInfo.fromPath(tempFile.getPath(), fileHasher);
                } else {
                    continue;
                }
            } else {
                fileInfo = readFileEntry(buffer);
            }
            fileList.add(fileInfo);
        }
        return fileList;
    }

    private static long readTimestamp(SerialBuffer buffer) throws IOException {
        return DateUtils2.fromFileTime(buffer.readLong());
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getResolvedBasePath() {
        return this.pathResolver.expandPathTokens(basePath);
    }

    /**
     * Gets the files list.
     *
     * @return the list
     */
    public List<FileInfo> getFiles() {
        return getFileList().getFiles();
    }

    public FileListing getFileList() {
        return fileList;
    }

    public int getQueryType() {
        return queryType;
    }

    private String getQueryTypeName() {
        switch (queryType) {
            case QUERY_DIRECTORY:
                return "QUERY_DIRECTORY";
            case QUERY_DIRECTORY_LAST:
                return "QUERY_DIRECTORY_LAST";
            case QUERY_FILES:
                return "QUERY_FILES";
            case QUERY_DIRECTORY_64_BITS:
                return "QUERY_DIRECTORY_64_BITS";
            case QUERY_DIRECTORY_LAST_64_BITS:
                return "QUERY_DIRECTORY_LAST_64_BITS";
            case QUERY_FILES_64_BITS:
                return "QUERY_FILES_64_BITS";
            default:
                return String.format("Type name is unknown [%d]", queryType);
        }
    }

    private boolean isExtendedQuery() {
        return (queryType == QUERY_DIRECTORY_64_BITS)
                || (queryType == QUERY_DIRECTORY_LAST_64_BITS)
                || (queryType == QUERY_FILES_64_BITS);
    }

    private void writeFileEntry(SerialBuffer buffer, FileInfo fileInfo) throws IOException {
        buffer.writeString(fileInfo.getName());
        if (isResponse()) {
            if (isExtendedQuery()) {
                buffer.writeCount(0);
                buffer.writeCount(fileInfo.getAttributes());
                buffer.writeLong(fileInfo.getSize());
            } else {
                buffer.writeCount(fileInfo.getAttributes());
                buffer.writeCount(IntParser.lowInt(fileInfo.getSize()));
            }
            writeTimestamp(fileInfo.getModifiedTime(), buffer);
            writeTimestamp(fileInfo.getChangeTime(), buffer);
        }
    }

    /**
     * File list is array of filename(String) and parameters, see FileInfo for details
     *
     * @param buffer Buffer with filelist to fill
     * @throws IOException local exceptions
     */
    private void writeFileList(SerialBuffer buffer) throws IOException {
        List<FileInfo> files = fileList.getFiles();
        buffer.writeCount(files.size());
        for (FileInfo fileInfo : files) {
            writeFileEntry(buffer, fileInfo);
        }
    }


    private static void writeTimestamp(long timestamp, SerialBuffer buffer) {
        buffer.writeLong(DateUtils2.toFileTime(timestamp));
    }

    public void setFileList(FileListing fileList) {
        this.fileList = fileList;
    }

    /**
     * Sets the file list.
     *
     * @param fileList Files list and specification
     */
    public void setFileListAndType(FileListing fileList) {
        this.fileList = fileList;
        this.queryType = isExtendedQuery() ? QUERY_DIRECTORY_LAST_64_BITS : QUERY_DIRECTORY_LAST;
    }

    @Override
    protected boolean readBody(SerialBuffer buffer) throws IOException {
        queryType = buffer.readCount();
        basePath = buffer.readString();
        boolean old = buffer.isLittleEndian();
        buffer.setLittleEndian(false);
        timestamp = buffer.readLong();
        buffer.setLittleEndian(old);
        fileList = readFileList(buffer.readCount(), buffer);
        return true;
    }

    @Override
    protected boolean writeBody(SerialBuffer buffer) throws IOException {
        buffer.writeCount(queryType);
        buffer.writeString(basePath);
        boolean old = buffer.isLittleEndian();
        buffer.setLittleEndian(false);
        buffer.writeLong(timestamp);
        buffer.setLittleEndian(old);
        writeFileList(buffer);
        return true;
    }

    @Override
    public String toString() {
        return String.format("CommDirectoryInfo [%s] [%s]", basePath, getQueryTypeName()) +
                fileList.toString();
    }
}
