/*
 * Fixed numbers that RemoteScannerManager reads as wait times, sound parameters, array offsets and
 * command bytes.
 */
package barcode;

public enum ScannerParam {
    TIMEOUT(5000),
    WAIT_TIME_INTERMEC_CONNECT(150),
    CHECK_SCANNER_DELAY(1),
    INDEX(1),
    SPEED(1),
    STATUS_READ(67),
    GID(48),
    FID(192),
    REPLY_VALUE(2),
    READ_REPLY_VALUE(5),
    FIRST_INDEX(1),
    SECOND_INDEX(2),
    SRC_INDEX(3);

    int id;

    ScannerParam(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public byte getIdByte() {
        // Narrowing keeps only the low eight bits, so FID's 192 becomes -64.
        return (byte) this.id;
    }
}
