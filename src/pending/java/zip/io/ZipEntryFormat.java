/*
 * Derives two zip header fields for an entry: the version-made-by value and the entry method.
 */
package zip.io;

import enums.CompressionType;
import enums.EncryptionMethod;
import headers.ZipEntryMethod;
import headers.ZipPlatform;
import model.ZipEntryInfo;

public class ZipEntryFormat {
    public static int getVersionMadeBy(ZipEntryInfo entry, LittleEndianCodec littleEndian) {
        // The low byte is the specification version and the high byte is the host platform, which
        // is Unix unless the host is Windows and the entry has no Unix permissions.
        byte[] versionMadeBy = new byte[] {
                ZipPlatform.SPECIFICATION_VERSION.getCode(),
                ZipPlatform.UNIX.getCode()
        };

        if (FileSystemUtil.isWindowsHost() && !entry.hasUnixPermissions())
            versionMadeBy[1] = ZipPlatform.WINDOWS.getCode();
        return littleEndian.decodeShort(versionMadeBy, 0);
    }

    public static ZipEntryMethod selectEntryMethod(ZipEntryInfo entry) {
        // Later checks override earlier ones: AES encryption beats everything, and a size over
        // 4294967295 turns a deflated entry into ZIP_64_FORMAT.
        ZipEntryMethod method = ZipEntryMethod.DEFAULT;
        if (entry.getCompressionType() == CompressionType.DEFLATE)
            method = ZipEntryMethod.DEFLATE_COMPRESSED;
        if (entry.getUncompressedSize() > 0xFFFFFFFFL)
            method = ZipEntryMethod.ZIP_64_FORMAT;
        if (entry.isEncrypted() && entry.getEncryptionMethod().equals(EncryptionMethod.AES))
            return ZipEntryMethod.AES_ENCRYPTED;
        return method;
    }
}
