/*
 * Groups a scanner's symbology settings into one object whose public final fields each expose a
 * settings group; the Code 93 and Code 39 groups are defined here as inner classes. Each group
 * keeps a connection handle string from its constructor and turns each getter or setter into a
 * static SettingsCodec call. Each call carries that handle, a fixed selector byte ('A' for Code
 * 93, 'B' for Code 39) and a per-setting control code byte. Numeric and string setters that take
 * bounds call x or y first and then the write call. Every method maps RemoteException to
 * ScannerException code -10 and JSONException to code -11, naming the method in the message.
 */
package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * Holds one settings group per symbology as public final fields, so callers reach a setting
 * through a chain such as settings.code39.setLength1(10). Both groups shown here are non-static
 * inner classes, so each group instance is bound to an enclosing SymbologySettings instance.
 */
public class SymbologySettings {

    /*
     * Per-symbology settings groups.
     */
    public final FirstSymbology firstSymbology;
    public final SecondSymbology secondSymbology;
    public final ThirdSymbology thirdSymbology;
    public final FourthSymbology fourthSymbology;
    public final FifthSymbology fifthSymbology;
    public final SixthSymbology sixthSymbology;
    /**
     * Code 39 group; every codec call made through it passes selector 'B' next to the handle.
     */
    public final Code39Settings code39;
    /**
     * Code 93 group; every codec call made through it passes selector 'A' next to the handle.
     */
    public final Code93Settings code93;
    public final NinthSymbology ninthSymbology;
    public final TenthSymbology tenthSymbology;
    public final EleventhSymbology eleventhSymbology;
    public final TwelfthSymbology twelfthSymbology;
    public final ThirteenthSymbology thirteenthSymbology;
    public final FourteenthSymbology fourteenthSymbology;
    public final FifteenthSymbology fifteenthSymbology;
    public final SixteenthSymbology sixteenthSymbology;
    public final SeventeenthSymbology seventeenthSymbology;
    public final EighteenthSymbology eighteenthSymbology;
    public final NineteenthSymbology nineteenthSymbology;
    public final TwentiethSymbology twentiethSymbology;
    public final TwentyFirstSymbology twentyFirstSymbology;
    public final TwentySecondSymbology twentySecondSymbology;
    public final TwentyThirdSymbology twentyThirdSymbology;
    public final TwentyFourthSymbology twentyFourthSymbology;
    public final TwentyFifthSymbology twentyFifthSymbology;
    public final TwentySixthSymbology twentySixthSymbology;
    public final TwentySeventhSymbology twentySeventhSymbology;
    public final TwentyEighthSymbology twentyEighthSymbology;
    public final TwentyNinthSymbology twentyNinthSymbology;

    /**
     * Code 93 symbology specific settings.
     */
    public class Code93Settings {
        /**
         * Control code bytes that name each Code 93 setting in codec calls. The class is private,
         * so callers cannot pass these bytes themselves and can only pick a setting by calling the
         * matching method. Each of these codes has the same value as the Code39Codes entry of the
         * same name, so for these settings only the selector argument differs between the two
         * groups' calls. The static fields are allowed inside this inner class because each is a
         * compile-time constant.
         */
        private class Code93Codes {
            /**
             * Enable/Disable control code. Value: true/false.
             */
            public final static byte ENABLE_CODE = (byte) '@';
            /**
             * Symbology length 1 control code. Value: 0-255.
             */
            public final static byte LENGTH1_CODE = (byte) 'P';
            /**
             * Symbology length 2 control code. Value: 0-255.
             */
            public final static byte LENGTH2_CODE = (byte) 'Q';
            /**
             * Symbology length 3 control code. Value: 0-255.
             */
            public final static byte LENGTH3_CODE = (byte) 'R';
            /**
             * Symbology length mode control code.<br>
             * Value: 0. One discrete. 1. Two discrete. 2. Range.
             */
            public final static byte LENGTH_MODE_CODE = (byte) 'S';
            /**
             * Symbology Code Mark control code.
             */
            public final static byte CODE_MARK_CODE = (byte) 'H';
            /**
             * Symbology user ID (Code Id) control code.<br>
             * Value: 0-4 character string.
             */
            public final static byte USER_ID_CODE = (byte) -64;
        }


        /**
         * Class of Length Mode values.
         */
        public class Code93Modes {
            /**
             * One single discrete length.
             */
            public static final int VALUE_0 = 0;
            /**
             * Any two discrete lengths.
             */
            public static final int VALUE_1 = 1;
            /**
             * Discrete and range.
             */
            public static final int VALUE_2 = 2;
        }

        /**
         * Handle forwarded as the first argument of every codec call in this group; assigned once
         * by the constructor and never reassigned in this class. A null handle is stored as given
         * and forwarded unchanged.
         */
        private String handle;

        /**
         * Package-private, so only code in barcode.settings can build this group, and being a
         * non-static inner class it also needs an enclosing SymbologySettings instance.
         */
        Code93Settings(String connectionHandle) {
            handle = connectionHandle;
        }

        /**
         * Gets Symbology Code Mark setting.<p>
         *
         * @return code mark.
         */
        public String getCodeMark() {
            try {
                // Reads the code mark as a String through h; reads do no bounds step. For example,
                // a RemoteException with message "m" surfaces as ScannerException(-10, "Failed on
                // Code93.getCodeMark:m").
                return SettingsCodec.h(handle, (byte) 'A', Code93Codes.CODE_MARK_CODE);
            } catch (RemoteException e) {
                // ScannerException is thrown from a method with no throws clause, so it must be an
                // unchecked exception, and callers are not forced to catch it.
                throw new ScannerException(-10, "Failed on Code93.getCodeMark:" + e.getMessage());
            } catch (JSONException e) {
                // JSON failures get code -11, so a caller can tell them from remote-call failures,
                // code -10, by the code alone; the original exception object is not passed to
                // ScannerException, only its message.
                throw new ScannerException(-11, "Failed on Code93.getCodeMark: " + e.getMessage());
            }
        }

        /**
         * Gets Symbology length 1 setting.<p>
         *
         * @return setting.
         */
        public int getLength1() {
            try {
                // Length 1 comes back as an int from f; the matching setter passes bounds 0 and
                // 255 to x before writing.
                return SettingsCodec.f(handle, (byte) 'A', Code93Codes.LENGTH1_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.getLength1:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.getLength1: " + e.getMessage());
            }
        }

        /**
         * Gets Symbology length 2 setting.<p>
         *
         * @return setting.
         */
        public int getLength2() {
            try {
                // Same read path as getLength1, differing only in LENGTH2_CODE and in the method
                // name in error messages.
                return SettingsCodec.f(handle, (byte) 'A', Code93Codes.LENGTH2_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.getLength2:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.getLength2: " + e.getMessage());
            }
        }

        /**
         * Gets Symbology length 3 setting.<p>
         *
         * @return setting.
         */
        public int getLength3() {
            try {
                // Same read path as getLength1, differing only in LENGTH3_CODE and in the method
                // name in error messages.
                return SettingsCodec.f(handle, (byte) 'A', Code93Codes.LENGTH3_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.getLength3:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.getLength3: " + e.getMessage());
            }
        }

        /**
         * Gets Symbology length Mode setting.<p>
         *
         * @return setting.
         */
        public int getLengthMode() {
            try {
                // Mode read as an int; Code93Modes names 0, 1 and 2, and setLengthMode passes the
                // same 0 to 2 bounds to x.
                return SettingsCodec.f(handle, (byte) 'A', Code93Codes.LENGTH_MODE_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.getLengthMode:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.getLengthMode: " + e.getMessage());
            }
        }

        /**
         * Gets Symbology user-defined ID (Code Id) setting.<p>
         *
         * @return setting.
         */
        public String getUserDefinedSymbologyId() {
            try {
                // The user ID is read through j, while the code mark, also a String, is read
                // through h, so the two string settings use different codec read calls.
                return SettingsCodec.j(handle, (byte) 'A', Code93Codes.USER_ID_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.getUserDefinedSymbologyId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Reads if symbology is enabled for recognition.
         *
         * @return setting.
         */
        public boolean isEnabled() {
            try {
                // Enable flag read as a boolean through c; setEnable writes the same ENABLE_CODE
                // through o.
                return SettingsCodec.c(handle, (byte) 'A', Code93Codes.ENABLE_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.isEnabled:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.isEnabled: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology Code Mark setting.<p>
         *
         * @param value code mark.
         */
        public void setCodeMark(String value) {
            try {
                // Writes the code mark through t with no x or y call first, unlike
                // setUserDefinedSymbologyId, so this method passes no bounds for the string.
                SettingsCodec.t(handle, (byte) 'A', Code93Codes.CODE_MARK_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.setCodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.setCodeMark: " + e.getMessage());
            }
        }

        /**
         * Enables Symbology setting.<p>
         *
         * @param enable true enables, false disables.
         */
        public void setEnable(boolean enable) {
            try {
                // Boolean settings are written through o and have no bounds step, since both
                // values are allowed.
                SettingsCodec.o(handle, (byte) 'A', Code93Codes.ENABLE_CODE, enable);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.setEnable:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.setEnable: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology length 1 setting.<p>
         *
         * @param value setting.
         */
        public void setLength1(int value) {
            try {
                // x receives the value, the bounds 0 and 255 and the label "Code93.Length1" before
                // s runs. If x throws, s is never reached and nothing is written, and an exception
                // from x other than RemoteException or JSONException leaves this method unwrapped.
                SettingsCodec.x(value, 0,255, "Code93.Length1");
                // Reached only after x returns normally; writes the same int value under
                // LENGTH1_CODE.
                SettingsCodec.s(handle, (byte) 'A', Code93Codes.LENGTH1_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.setLength1:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.setLength1: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology length 2 setting.<p>
         *
         * @param value setting.
         */
        public void setLength2(int value) {
            try {
                // Same two-step order as setLength1: x with bounds 0 and 255 and label
                // "Code93.Length2", then s.
                SettingsCodec.x(value, 0,255, "Code93.Length2");
                SettingsCodec.s(handle, (byte) 'A', Code93Codes.LENGTH2_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.setLength2:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.setLength2: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology length 3 setting.<p>
         *
         * @param value setting.
         */
        public void setLength3(int value) {
            try {
                // Same two-step order as setLength1: x with bounds 0 and 255 and label
                // "Code93.Length3", then s.
                SettingsCodec.x(value, 0,255, "Code93.Length3");
                SettingsCodec.s(handle, (byte) 'A', Code93Codes.LENGTH3_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.setLength3:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.setLength3: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology length Mode setting.<p>
         *
         * @param value setting.
         */
        public void setLengthMode(int value) {
            try {
                // Bounds 0 to 2 match the three Code93Modes values; for example,
                // Code93Modes.VALUE_2 reaches x as 2 and, once x returns, is written by s.
                SettingsCodec.x(value, 0,2, "Code93.LengthMode");
                SettingsCodec.s(handle, (byte) 'A', Code93Codes.LENGTH_MODE_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.setLengthMode:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.setLengthMode: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology user-defined ID (Code Id) setting.<p>
         *
         * @param value setting.
         */
        public void setUserDefinedSymbologyId(String value) {
            try {
                // y receives the string with bounds 0 and 4, the same span as the 0-4 character
                // note on USER_ID_CODE, before u writes it.
                SettingsCodec.y(value, 0,4, "Code93.UserDefinedSymbologyId");
                // u is the string write call used for the user ID, distinct from t, which
                // setCodeMark uses.
                SettingsCodec.u(handle, (byte) 'A', Code93Codes.USER_ID_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code93.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code93.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }


    }


    /**
     * Code 39 symbology specific settings.
     */
    public class Code39Settings {
        /**
         * Control code bytes for Code 39 settings, private to Code39Settings. Besides the codes
         * shared by value with Code93Codes, it adds codes for unconventional Code 39, reading
         * range and tolerance, check digit verification and transmission, start/stop transmission,
         * start character and full ASCII conversion.
         */
        private class Code39Codes {

            /**
             * Enable/Disable control code. Value: true/false.
             */
            public final static byte ENABLE_CODE = (byte) '@';
            /**
             * Unconventional Code39 control code.<br>
             * Value: true/false.
             */
            public final static byte UNCONVENTIONAL_CODE39_CODE = (byte) 'C';
            /**
             * Reading range control code.<br>
             * Value: 0-1.
             */
            public final static byte READING_RANGE_CODE = (byte) 'G';
            /**
             * Reading tolerance control code.<br>
             * Value: 0-2.
             */
            public final static byte READING_TOLERANCE_CODE = (byte) 'O';
            /**
             * Symbology length 1 control code. Value: 0-255.
             */
            public final static byte LENGTH1_CODE = (byte) 'P';
            /**
             * Symbology length 2 control code. Value: 0-255.
             */
            public final static byte LENGTH2_CODE = (byte) 'Q';
            /**
             * Symbology length 3 control code. Value: 0-255.
             */
            public final static byte LENGTH3_CODE = (byte) 'R';
            /**
             * Symbology length mode control code.<br>
             * Value: 0. One discrete. 1. Two discrete. 2. Range.
             */
            public final static byte LENGTH_MODE_CODE = (byte) 'S';
            /**
             * Calculate/verify check digit control code.<br>
             * Value: 0-3.
             */
            public final static byte VERIFY_CHECK_DIGIT_CODE = (byte) 'L';
            /**
             * Transmission of check digit control code.<br>
             * Value: true / false.
             */
            public final static byte TRANSMIT_CHECK_DIGIT_CODE = (byte) 'T';
            /**
             * Transmission of start/stop character control code.<br>
             * Value: true / false.
             */
            public final static byte START_STOP_CODE = (byte) 'X';
            /**
             * Start Character control code.<br>
             * Value: 1-3.
             */
            public final static byte START_CHARACTER_CODE = (byte) 'Y';
            /**
             * Full ASCII conversion control code.<br>
             * Value: 0-1.
             */
            public final static byte FULL_ASCII_CODE = (byte) 'Z';
            /**
             * Symbology Code Mark control code.
             */
            public final static byte CODE_MARK_CODE = (byte) 'H';
            /**
             * Symbology user ID (Code Id) control code.<br>
             * Value: 0-4 character string.
             */
            public final static byte USER_ID_CODE = (byte) -64;
        }


        /**
         * Class of Full ASCII conversion flags.
         */
        public class Code39Flags {
            /**
             * Values 0 and 1, the same span as the bounds setFullAsciiConversion passes to x.
             */
            public static final int VALUE_0 = 0;
            public static final int VALUE_1 = 1;
        }

        /**
         * Values 0 to 2, the same span as the bounds that setLengthMode and setReaderTolerance
         * pass to x.
         */
        public class Code39Options {
            public static final int VALUE_0 = 0;
            public static final int VALUE_1 = 1;
            public static final int VALUE_2 = 2;
        }

        /**
         * Class of Length Mode values.
         */
        public class Code39Modes {
            /**
             * One single discrete length.
             */
            public static final int VALUE_0 = 0;
            /**
             * Any two discrete lengths.
             */
            public static final int VALUE_1 = 1;
            /**
             * Discrete and range.
             */
            public static final int VALUE_2 = 2;
        }

        /**
         * Values 0 and 1, the same span as the bounds setReadingRange passes to x.
         */
        public class Code39Tolerances {
            public static final int VALUE_0 = 0;
            public static final int VALUE_1 = 1;
        }

        /**
         * Values start at 1, not 0; 1 to 3 is the span setStartCharacter passes to x.
         */
        public class Code39Ranges {
            public static final int VALUE_1 = 1;
            public static final int VALUE_2 = 2;
            public static final int VALUE_3 = 3;
        }

        /**
         * Values 0 to 3, the span setVerifyCheckDigit passes to x.
         */
        public class Code39Levels {
            public static final int VALUE_0 = 0;
            public static final int VALUE_1 = 1;
            public static final int VALUE_2 = 2;
            public static final int VALUE_3 = 3;
        }

        /**
         * Handle forwarded in every Code 39 codec call, always paired with selector 'B'; assigned
         * once by the constructor.
         */
        private String handle;

        /**
         * Package-private and, as a non-static inner class, needs an enclosing SymbologySettings
         * instance.
         */
        Code39Settings(String connectionHandle) {
            handle = connectionHandle;
        }

        /**
         * Gets Symbology Code Mark setting.<p>
         *
         * @return code mark.
         */
        public String getCodeMark() {
            try {
                // Same read path as the Code 93 code mark but with selector 'B'; here the message
                // has a space after the colon, for example "Failed on Code39.getCodeMark: m".
                return SettingsCodec.h(handle, (byte) 'B', Code39Codes.CODE_MARK_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.getCodeMark: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.getCodeMark: " + e.getMessage());
            }
        }

        /**
         * Gets Full ASCII conversion setting.<p>
         *
         * @return setting.
         */
        public int getFullAsciiConversion() {
            try {
                // Full ASCII conversion read as an int; Code39Flags names 0 and 1, the span the
                // setter passes to x.
                return SettingsCodec.f(handle, (byte) 'B', Code39Codes.FULL_ASCII_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.getFullAsciiConversion: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.getFullAsciiConversion: " + e.getMessage());
            }
        }

        /**
         * Gets Symbology length 1 setting.<p>
         *
         * @return setting.
         */
        public int getLength1() {
            try {
                // Length reads in this group follow the Code 93 ones exactly, with selector 'B'
                // and the same control code bytes.
                return SettingsCodec.f(handle, (byte) 'B', Code39Codes.LENGTH1_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.getLength1: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.getLength1: " + e.getMessage());
            }
        }

        /**
         * Gets Symbology length 2 setting.<p>
         *
         * @return setting.
         */
        public int getLength2() {
            try {
                // Reads LENGTH2_CODE as an int through f.
                return SettingsCodec.f(handle, (byte) 'B', Code39Codes.LENGTH2_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.getLength2: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.getLength2: " + e.getMessage());
            }
        }

        /**
         * Gets Symbology length 3 setting.<p>
         *
         * @return setting.
         */
        public int getLength3() {
            try {
                // Reads LENGTH3_CODE as an int through f.
                return SettingsCodec.f(handle, (byte) 'B', Code39Codes.LENGTH3_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.getLength3: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.getLength3: " + e.getMessage());
            }
        }

        /**
         * Gets Symbology length Mode setting.<p>
         *
         * @return setting.
         */
        public int getLengthMode() {
            try {
                // Mode read as an int; Code39Modes names 0, 1 and 2.
                return SettingsCodec.f(handle, (byte) 'B', Code39Codes.LENGTH_MODE_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.getLengthMode: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.getLengthMode: " + e.getMessage());
            }
        }

        /**
         * Gets Reading tolerance setting.<p>
         *
         * @return setting.
         */
        public int getReadingTolerance() {
            try {
                // Pairs with setReaderTolerance, which writes the same READING_TOLERANCE_CODE even
                // though the method names differ.
                return SettingsCodec.f(handle, (byte) 'B', Code39Codes.READING_TOLERANCE_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.getReadingTolerance: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.getReadingTolerance: " + e.getMessage());
            }
        }

        /**
         * Gets Reading Range setting.<p>
         *
         * @return setting.
         */
        public int getReadingRange() {
            try {
                // Reading range read as an int; the setter passes bounds 0 and 1 to x.
                return SettingsCodec.f(handle, (byte) 'B', Code39Codes.READING_RANGE_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.getReadingRange: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.getReadingRange: " + e.getMessage());
            }
        }

        /**
         * Gets Start Character setting.<p>
         *
         * @return setting.
         */
        public int getStartCharacter() {
            try {
                // Start character read as an int; the setter passes bounds 1 and 3, so its lower
                // bound is 1 rather than 0.
                return SettingsCodec.f(handle, (byte) 'B', Code39Codes.START_CHARACTER_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.getStartCharacter: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.getStartCharacter: " + e.getMessage());
            }
        }

        /**
         * Gets Symbology user-defined ID (Code Id) setting.<p>
         *
         * @return setting.
         */
        public String getUserDefinedSymbologyId() {
            try {
                // User ID read as a String through j, like the Code 93 group.
                return SettingsCodec.j(handle, (byte) 'B', Code39Codes.USER_ID_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.getUserDefinedSymbologyId: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Gets Verify Check Digit setting.<p>
         *
         * @return setting.
         */
        public int getVerifyCheckDigit() {
            try {
                // Check digit verification read as an int; the setter passes bounds 0 to 3 to x.
                return SettingsCodec.f(handle, (byte) 'B', Code39Codes.VERIFY_CHECK_DIGIT_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.getVerifyCheckDigit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.getVerifyCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Reads if symbology is enabled for recognition.
         *
         * @return setting.
         */
        public boolean isEnabled() {
            try {
                // Enable flag read as a boolean through c.
                return SettingsCodec.c(handle, (byte) 'B', Code39Codes.ENABLE_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.isEnabled: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.isEnabled: " + e.getMessage());
            }
        }

        /**
         * Reads Transmission of start/stop characters setting.<p>
         *
         * @return setting.
         */
        public boolean isStartStopTransmission() {
            try {
                // Start/stop transmission flag read as a boolean through c under START_STOP_CODE.
                return SettingsCodec.c(handle, (byte) 'B', Code39Codes.START_STOP_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.isStartStopTransmission: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.isStartStopTransmission: " + e.getMessage());
            }
        }

        /**
         * Reads Transmission of check digit.<p>
         *
         * @return setting.
         */
        public boolean isTransmitCheckDigit() {
            try {
                // Check digit transmission flag read as a boolean through c; it is separate from
                // the int verification setting under VERIFY_CHECK_DIGIT_CODE.
                return SettingsCodec.c(handle, (byte) 'B', Code39Codes.TRANSMIT_CHECK_DIGIT_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.isTransmitCheckDigit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.isTransmitCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Reads Unconventional Code39 setting.<p>
         *
         * @return setting.
         */
        public boolean isUnconventionalCode39() {
            try {
                // Unconventional Code 39 flag read as a boolean through c.
                return SettingsCodec.c(handle, (byte) 'B', Code39Codes.UNCONVENTIONAL_CODE39_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.isUnconventionalCode39: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.isUnconventionalCode39: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology Code Mark setting.<p>
         *
         * @param value code mark.
         */
        public void setCodeMark(String value) {
            try {
                // Writes the code mark through t with no bounds step, as in the Code 93 group.
                SettingsCodec.t(handle, (byte) 'B', Code39Codes.CODE_MARK_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setCodeMark: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setCodeMark: " + e.getMessage());
            }
        }

        /**
         * Enables Symbology setting.<p>
         *
         * @param enable true enables, false disables.
         */
        public void setEnable(boolean enable) {
            try {
                // Writes the enable flag through o; no bounds call for booleans.
                SettingsCodec.o(handle, (byte) 'B', Code39Codes.ENABLE_CODE, enable);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setEnable: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setEnable: " + e.getMessage());
            }
        }

        /**
         * Changes Full ASCII conversion setting.<p>
         *
         * @param value setting.
         */
        public void setFullAsciiConversion(int value) {
            try {
                // x receives the value with bounds 0 and 1 and label "Code39.FullAsciiConversion";
                // s runs only after x returns normally.
                SettingsCodec.x(value, 0,1, "Code39.FullAsciiConversion");
                SettingsCodec.s(handle, (byte) 'B', Code39Codes.FULL_ASCII_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setFullAsciiConversion: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setFullAsciiConversion: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology length 1 setting.<p>
         *
         * @param value setting.
         */
        public void setLength1(int value) {
            try {
                // Same two-step order as the Code 93 length setters: x with bounds 0 and 255, then
                // s.
                SettingsCodec.x(value, 0,255, "Code39.Length1");
                SettingsCodec.s(handle, (byte) 'B', Code39Codes.LENGTH1_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setLength1:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setLength1: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology length 2 setting.<p>
         *
         * @param value setting.
         */
        public void setLength2(int value) {
            try {
                // x with bounds 0 and 255 and label "Code39.Length2", then s.
                SettingsCodec.x(value, 0,255, "Code39.Length2");
                SettingsCodec.s(handle, (byte) 'B', Code39Codes.LENGTH2_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setLength2:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setLength2: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology length 3 setting.<p>
         *
         * @param value setting.
         */
        public void setLength3(int value) {
            try {
                // x with bounds 0 and 255 and label "Code39.Length3", then s.
                SettingsCodec.x(value, 0,255, "Code39.Length3");
                SettingsCodec.s(handle, (byte) 'B', Code39Codes.LENGTH3_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setLength3:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setLength3: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology length Mode setting.<p>
         *
         * @param value setting.
         */
        public void setLengthMode(int value) {
            try {
                // Bounds 0 to 2 match the three Code39Modes values.
                SettingsCodec.x(value, 0,2, "Code39.LengthMode");
                SettingsCodec.s(handle, (byte) 'B', Code39Codes.LENGTH_MODE_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setLengthMode:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setLengthMode: " + e.getMessage());
            }
        }

        /**
         * Changes Reading tolerance setting.<p>
         *
         * @param value setting.
         */
        public void setReaderTolerance(int value) {
            try {
                // Bounds 0 to 2 under label "Code39.ReaderTolerance"; the value is written under
                // READING_TOLERANCE_CODE, which getReadingTolerance reads.
                SettingsCodec.x(value, 0,2, "Code39.ReaderTolerance");
                SettingsCodec.s(handle, (byte) 'B', Code39Codes.READING_TOLERANCE_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setReaderTolerance:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setReaderTolerance: " + e.getMessage());
            }
        }

        /**
         * Changes Reading Range setting.<p>
         *
         * @param value setting.
         */
        public void setReadingRange(int value) {
            try {
                // Bounds 0 and 1 under label "Code39.ReadingRange", then s writes under
                // READING_RANGE_CODE.
                SettingsCodec.x(value, 0,1, "Code39.ReadingRange");
                SettingsCodec.s(handle, (byte) 'B', Code39Codes.READING_RANGE_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setReadingRange:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setReadingRange: " + e.getMessage());
            }
        }

        /**
         * Changes Start Character behavior setting.<p>
         *
         * @param value setting.
         */
        public void setStartCharacter(int value) {
            try {
                // The only setter here whose lower bound is 1; for example, setStartCharacter(0)
                // hands x the value 0 with bounds 1 and 3, and s runs only if x returns.
                SettingsCodec.x(value, 1,3, "Code39.StartCharacter");
                SettingsCodec.s(handle, (byte) 'B', Code39Codes.START_CHARACTER_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setStartCharacter:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setStartCharacter: " + e.getMessage());
            }
        }

        /**
         * Changes Transmission of start/stop characters setting.<p>
         *
         * @param enable boolean
         */
        public void setStartStopTransmission(boolean enable) {
            try {
                // Start/stop transmission is written through o with no bounds call.
                SettingsCodec.o(handle, (byte) 'B', Code39Codes.START_STOP_CODE, enable);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setStartStopTransmission:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setStartStopTransmission: " + e.getMessage());
            }
        }

        /**
         * Changes Transmission of check digit setting.<p>
         *
         * @param enable boolean
         */
        public void setTransmitCheckDigit(boolean enable) {
            try {
                // Check digit transmission is written through o; it does not change the int
                // verification setting.
                SettingsCodec.o(handle, (byte) 'B', Code39Codes.TRANSMIT_CHECK_DIGIT_CODE, enable);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setTransmitCheckDigit:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setTransmitCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Changes Unconventional Code39 setting.<p>
         *
         * @param enable boolean
         */
        public void setUnconventionalCode39(boolean enable) {
            try {
                // Unconventional Code 39 flag written through o.
                SettingsCodec.o(handle, (byte) 'B', Code39Codes.UNCONVENTIONAL_CODE39_CODE, enable);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setUnconventionalCode39:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setUnconventionalCode39: " + e.getMessage());
            }
        }

        /**
         * Changes Symbology user-defined ID (Code Id) setting.<p>
         *
         * @param value setting.
         */
        public void setUserDefinedSymbologyId(String value) {
            try {
                // y receives the string with bounds 0 and 4 and label
                // "Code39.UserDefinedSymbologyId" before u writes it.
                SettingsCodec.y(value, 0,4, "Code39.UserDefinedSymbologyId");
                SettingsCodec.u(handle, (byte) 'B', Code39Codes.USER_ID_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Changes Calculate/verify check digit setting.<p>
         *
         * @param value setting.
         */
        public void setVerifyCheckDigit(int value) {
            try {
                // Bounds 0 to 3 match the four Code39Levels values; x runs before s, so s is
                // skipped if x throws.
                SettingsCodec.x(value, 0,3, "Code39.VerifyCheckDigit");
                SettingsCodec.s(handle, (byte) 'B', Code39Codes.VERIFY_CHECK_DIGIT_CODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Code39.setVerifyCheckDigit:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code39.setVerifyCheckDigit: " + e.getMessage());
            }
        }


    }


}
