package comm.messages;

import java.util.EnumSet;
import java.util.Set;

/**
 * Makes file op flags readable
 */
public enum FileOpFlags {

    FLAGS_GET_WFD(0x01),
    FLAGS_GET_FREEDISK(0x02),
    FLAGS_FILE_LENGTH_64_BITS(0x04),
    FLAGS_COPY_FOR_SEND(0x10),
    FLAGS_WFD_FOR_RECV(0x20),
    FLAGS_SET_WFD(0x100),
    FLAG_CREATE_FOLDER(0x200),
    FLAG_CREATE_FILE(0x400),
    FLAG_DELETE_FILE(0x800),
    FLAGS_IS_PACKAGE(0x1000),
    FLAGS_FILE_MODIFIED(0x2000),
    FLAGS_IS_TEMP_FILE(0x4000),
    FLAG_GET_FILE(0x8000);

    private final int flag;

    /**
     * Constructor with internal flag.
     *
     * @param n flag value of this entry.
     */
    FileOpFlags(int n) {
        this.flag = n;
    }

    /**
     * The set of flags contained in an integer.
     *
     * @param val Value to be represented.
     * @return all member flags.
     */
    public static Set<FileOpFlags> fromInteger(int val) {
        Set<FileOpFlags> result = EnumSet.noneOf(FileOpFlags.class);
        for (FileOpFlags entry : FileOpFlags.values()) {
            if ((entry.getValue() & val) != 0) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * The integer of this flag combination. Note: flags are OR-ed together.
     *
     * @param flags: set of flags, or EnumSet.
     * @return the integer.
     */
    public static int toInt(final Iterable<FileOpFlags> flags) {
        int val = 0;
        for (FileOpFlags flag : flags) {
            val |= flag.getValue();
        }
        return val;
    }

    public int getValue() {
        return flag;
    }
}
