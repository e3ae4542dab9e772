/*
 * Parses grant arguments of the form {keyName, flag, value, flag, value}, where the flags are
 * "-sn" and "-issuer" in either order. The constructor checks the argument count, reads the two
 * flag/value pairs, and throws ArgsException when a serial number or issuer is missing.
 */
package commands;

public class KeyPairArgs {
    protected static final String SERIAL_FLAG = "-sn";
    protected static final String ISSUER_FLAG = "-issuer";
    protected static final int ARG_COUNT = 5;
    protected static final int FIRST_INDEX = 0;

    private static final int PAIR_SIZE = 2;
    private static final int VALUE_OFFSET = PAIR_SIZE - 1;
    private static final int PARSE_START = 1;

    protected String keyName;

    protected String serialNumber;

    protected String issuer;

    KeyPairArgs(String[] arguments) throws ArgsException {
        if (arguments.length != ARG_COUNT) {
            throw new ArgsException(
                    String.format("Incorrect number of args. Expected %d. Received %d.", ARG_COUNT, arguments.length));
        }

        // we know we start at position 1 since key name is always index 0
        for (int currentIndex = PARSE_START; currentIndex + VALUE_OFFSET < ARG_COUNT; currentIndex += PAIR_SIZE) {

            if (SERIAL_FLAG.equals(arguments[currentIndex])) {
                serialNumber = arguments[currentIndex + VALUE_OFFSET];
            } else if (ISSUER_FLAG.equals(arguments[currentIndex])) {
                issuer = arguments[currentIndex + VALUE_OFFSET];
            }// Ignore any not matching args for constructor
        }

        keyName = arguments[FIRST_INDEX];

        // An unknown flag or a repeated flag leaves one field null, so it fails here. For {"k",
        // "-sn", "A", "-sn", "B"} the serial is "B" and the issuer is missing.
        if (serialNumber == null) {
            throw new ArgsException("Missing serial number flag \"-sn\".");
        } else if (issuer == null) {
            throw new ArgsException("Missing issuer flag \"-issuer\"");
        }
    }

    public String getIssuer() {
        return issuer;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
