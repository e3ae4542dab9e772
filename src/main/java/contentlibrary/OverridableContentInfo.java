/*
 * A ContentItem whose getOverridableValue can be replaced by a value fixed at construction. Every
 * other argument goes unchanged to the ContentItem constructor.
 */
package contentlibrary;

import java.util.List;

import app.content.ContentItem;

public final class OverridableContentInfo extends ContentItem {

    private final boolean overrideFlag;
    private final long overrideValue;

    public OverridableContentInfo(
            long id, int fileId, int fileSize, long fileDownloadDate, long fileModificationDate,
            String filePath, String srcFileName, String friendlyName, String contentType,
            long endDate, long startDate, int notificationType, List<String> platforms,
            int deviceType, String description, int version, long expirationDate,
            String downloadFrom, boolean isFile, boolean isOtherIgnored, boolean isOpenFrom,
            String contentFrom, long priority, boolean override, long overrideValue) {
        super(id, fileId, fileSize, fileDownloadDate, fileModificationDate,
                filePath, srcFileName, friendlyName, contentType,
                endDate, startDate, notificationType, platforms,
                deviceType, description, version, expirationDate,
                downloadFrom, isFile, isOtherIgnored, isOpenFrom,
                contentFrom, priority);

        this.overrideFlag = override;
        this.overrideValue = overrideValue;
    }

    /**
     * With override true the stored value is always returned, for example 5 yields 5 whatever the
     * base class holds. With override false, overrideValue is ignored and the inherited value is
     * returned.
     */
    @Override
    public long getOverridableValue() {
        return overrideFlag ? overrideValue : super.getOverridableValue();
    }

}
