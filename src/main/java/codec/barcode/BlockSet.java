/*
 * Parses decoded configuration text into an immutable list of typed commands, and writes or reads
 * that list in a binary form. Each text record is a two-character decimal type, then a
 * two-character base-95 length, then a payload that is split on unescaped '~'.
 */
package codec.barcode;

import app.enrollment4.ConfigurationItemType;
import app.events2.Command2;
import serialization.ExternalSerializable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class BlockSet implements ExternalSerializable {

	private static final String UNESCAPED_SEPARATOR = "(?<!\\^)~";
	private static final String ESCAPE_PATTERN = "(\\^(.))";

	private final Collection<Command2> entries;

	private BlockSet(Collection<Command2> entries) {
		this.entries = entries;
	}

	/**
	 * Each character is offset by 32 in base 95, so "!#" gives 1 * 95 + 3 = 98.
	 */
	private static int parseBase95Pair(String pair) {
		int length = (pair.charAt(0) - 32) * 95;
		length += pair.charAt(1) - 32;

		return length;
	}

	public static BlockSet parse(String xml) {
		List<Command2> blocks = new ArrayList<Command2>();
		String tmpxml = xml;
		// Malformed or truncated text throws NumberFormatException or
		// StringIndexOutOfBoundsException from inside this loop, and nothing catches it here.
		while (tmpxml.length() > 0) {
			String typeString = tmpxml.substring(0, 2);
			typeString = typeString.trim();
			int typeInt = Integer.parseInt(typeString);
			String tmpRem = tmpxml.substring(2, tmpxml.length());
			int length = parseBase95Pair(tmpRem);
			tmpRem = tmpRem.substring(2, tmpRem.length());
			String payload = tmpRem.substring(0, length);
			tmpRem = tmpRem.substring(length, tmpRem.length());

			tmpxml = tmpRem;

			ConfigurationItemType type = ConfigurationItemType.from(typeInt);
			// A record of unknown type is still consumed, so parsing stays aligned with the next
			// record.
			if (type != ConfigurationItemType.UNKNOWN) {
				Command2 entry = new Command2(type, splitEscaped(payload));
				blocks.add(entry);
			}
		}

		return new BlockSet(Collections.unmodifiableList(blocks));
	}

	/**
	 * For example, "a~b^~c" gives "a" and "b~c". String.split drops trailing empty fields.
	 */
	static String[] splitEscaped(String string) {
		// Split by ~ if not preceded with ^.
		String[] values = string.split(UNESCAPED_SEPARATOR);

		// Anything preceded with ^ should be stripped of the ^.
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].replaceAll(ESCAPE_PATTERN, "$2");
		}

		return values;
	}

	public static BlockSet readFrom(ObjectInput input) throws IOException {
		int count = input.readInt();
		List<Command2> blocks = new ArrayList<Command2>();
		for (int i = 0; i < count; i++) {
			blocks.add(readBlock(input));
		}

		return new BlockSet(Collections.unmodifiableList(blocks));
	}

	/**
	 * Unlike parse, this keeps entries whose type code maps to UNKNOWN.
	 */
	private static Command2 readBlock(DataInput input) throws IOException {
		int type = input.readInt();
		int argCount = input.readInt();
		String[] args = new String[argCount];
		for (int i = 0; i < argCount; i++) {
			args[i] = input.readUTF();
		}

		return new Command2(ConfigurationItemType.from(type), args);
	}

	public Collection<Command2> getBlocks() {
		return Collections.unmodifiableCollection(entries);
	}

	public boolean hasBlocks() {
		return !entries.isEmpty();
	}

	/**
	 * Writes the type code, the argument count, then each argument as modified UTF-8, which is the
	 * layout readBlock reads back.
	 */
	public void writeBlock(Command2 block, DataOutput output) throws IOException {
		output.writeInt(block.getType().getCode());
		String[] args = block.getArgs();
		output.writeInt(args.length);
		for (String arg : args) {
			output.writeUTF(arg);
		}
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// The entry count comes first so that readFrom knows how many records follow.
		output.writeInt(entries.size());
		for (Command2 block : entries) {
			writeBlock(block, output);
		}
	}
}
