/*
 * Holds the header values of a multi-barcode set and the text blocks read so far, and serialises
 * both. The decoders fill in the header, size the block array with allocateBlocks and then add
 * blocks by their 1-based number through setBlock. Once isComplete holds, joinBlocks supplies the
 * whole text to the block decoders.
 */
package codec.barcode;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import serialization.ExternalSerializable;

public class BarcodeMetadata implements ExternalSerializable {

    private int mode;
    private int version;
    private int dataLength;
    private int totalLength;
    private int flags;
    private int blockCount;
    private int checkCount;
    private int checkLevel;
    private String[] blocks;

    /**
     * Reads the fields in exactly the order writeExternal writes them. The array length is read as
     * its own value after blockCount.
     */
    public static BarcodeMetadata readFrom(ObjectInput input) throws IOException {
        BarcodeMetadata data = new BarcodeMetadata();

        data.mode = input.readInt();
        data.version = input.readInt();
        data.dataLength = input.readInt();
        data.totalLength = input.readInt();
        data.flags = input.readInt();
        data.blockCount = input.readInt();
        data.checkCount = input.readInt();
        data.checkLevel = input.readInt();
        int blockCount = input.readInt();
        data.blocks = new String[blockCount];
        for (int i = 0; i < blockCount; i++) {
            data.blocks[i] = input.readUTF();
        }
        return data;
    }

    /**
     * Must run before setBlock, because setBlock checks numbers against blockCount but stores them
     * into this array.
     */
    public void allocateBlocks(int blockCount) {
        this.blocks = new String[blockCount];
    }

    /**
     * True when the value ends with any stored block, so setBlock rejects a value that equals or
     * ends with a block already held.
     */
    public boolean matchesAnySuffix(String value) {
        if (blocks != null) {
            for (String s : blocks) {
                if (s != null && value.endsWith(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getCheckLevel() {
        return checkLevel;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public int getCheckCount() {
        return checkCount;
    }

    public int getMode() {
        return mode;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public String joinBlocks() {
        StringBuilder sb = new StringBuilder();

        // StringBuilder appends a missing slot as the text "null".
        for (String block : blocks) {
            sb.append(block);
        }

        return sb.toString();
    }

    public int getVersion() {
        return version;
    }

    public int getFlags() {
        return flags;
    }

    public int getDataLength() {
        return dataLength;
    }

    public boolean isComplete() {
        // Needs the last slot filled and the length of the joined text equal to the header's data
        // length. A gap in an earlier slot adds the four characters of "null" to that length.
        return blocks != null && blocks[blocks.length - 1] != null && joinBlocks().length() == getDataLength();
    }

    public List<Integer> findMissingBlocks() {
        List<Integer> missing = new ArrayList<Integer>();
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i] == null) {
                // Numbers are 1-based, so slots [a, null, null] give [2, 3].
                missing.add(i + 1);
            }
        }
        return missing;
    }

    public void setCheckLevel(int check_level) {
        this.checkLevel = check_level;
    }

    public void setBlockCount(int block_count) {
        this.blockCount = block_count;
    }

    public void setCheckCount(int check_count) {
        this.checkCount = check_count;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTotalLength(int total_length) {
        this.totalLength = total_length;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setDataLength(int data_length) {
        this.dataLength = data_length;
    }

    public void setBlock(int number, String value) {
        // Out-of-range numbers and values that match a stored block are dropped without notice.
        // Block number n goes to slot n-1.
        if (number >= 1 && number <= getBlockCount()) {
            if (!matchesAnySuffix(value)) {
                blocks[number - 1] = value;
            }
        }
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeInt(mode);
        output.writeInt(version);
        output.writeInt(dataLength);
        output.writeInt(totalLength);
        output.writeInt(flags);
        output.writeInt(blockCount);
        output.writeInt(checkCount);
        output.writeInt(checkLevel);
        // The array length is written separately from blockCount so that readFrom can rebuild the
        // array.
        output.writeInt(blocks.length);
        for (String block : blocks) {
            output.writeUTF(block);
        }
    }

}
