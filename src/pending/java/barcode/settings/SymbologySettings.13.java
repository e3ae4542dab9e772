/*
 * Gives typed read and write access to the Codabar entries of a serialized settings string. A
 * CodabarSettings object holds that string, and each getter or setter passes it to SettingsCodec
 * together with the Codabar group code and one entry code. Setters for entries with a limited
 * range or length first call SettingsCodec.checkRange or checkLength with the bounds and a name
 * for messages, then make the matching set call inside the same try. Every accessor turns a
 * RemoteException into a ScannerException with code -10 and a JSONException into one with code
 * -11. Nested classes hold the byte entry codes, integer constants for the mode-type entries, and
 * a table of ASCII byte codes.
 */
package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * Exposes one settings object per symbology through public final fields, so each field's reference
 * cannot be reassigned once it is set.
 */
public class SymbologySettings {
    public final CodabarSettings codabar;
    public final CodablockASettings codablockA;
    public final CodablockFSettings codablockF;
    public final Code11Settings code11;
    public final Code128Settings code128;
    public final Standard2Of5Settings standard2Of5;
    public final Code39Settings code39;
    public final Code93Settings code93;
    public final DatamatrixSettings datamatrix;
    public final Interleaved2Of5Settings interleaved2Of5;
    public final Matrix2Of5Settings matrix2Of5;
    public final MaxicodeSettings maxicode;
    public final MicroPdf417Settings microPdf417;
    public final MsiSettings msi;
    public final Pdf417Settings pdf417;
    public final PlesseySettings plessey;
    public final QrCodeSettings qrCode;
    public final Gs1DataBarOmniDirectionalSettings gs1DataBarOmniDirectional;
    public final Gs1DataBarExpandedSettings gs1DataBarExpanded;
    public final Gs1DataBarLimitedSettings gs1DataBarLimited;
    public final TelepenSettings telepen;
    public final Gs1CompositeSettings gs1Composite;
    public final EanUpcSettings eanUpc;
    public final AustralianPostSettings australianPost;
    public final AztecSettings aztec;

    // Reads and writes the Codabar entries of a serialized settings string.
    public class CodabarSettings {
        /**
         * The serialized settings string that every accessor hands to SettingsCodec; only the
         * constructor assigns it, and no method here assigns it again.
         */
        private String data;

        /**
         * Package-private, so only code in barcode.settings can bind an instance to a settings
         * string; as a non-static inner class, each instance also belongs to an enclosing
         * SymbologySettings.
         */
        CodabarSettings(String data) {
            this.data = data;
        }

        //region Series Read
        public String getCodeMark() {
            // Read through getCharValue but returned as a String; the -10 and -11 codes separate
            // remote failures from JSON failures, and the message names the getter so the failing
            // entry can be traced.
            try {
                return SettingsCodec.getCharValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.CODE_MARK);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.getCodeMark: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.getCodeMark: " + e.getMessage());
            }
        }

        public int getConcatenation() {
            try {
                // The value comes back as SettingsCodec returns it, with no range check on read;
                // only the setter applies the 0 to 2 bounds.
                return SettingsCodec.getIntValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.CONCATENATION);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.getConcatenation: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.getConcatenation: " + e.getMessage());
            }
        }

        public int getConcatenationMode() {
            try {
                // Same int read as getConcatenation, but for the entry after it; the setter checks
                // this one against 0 to 2, the span of ConcatenationModes.
                return SettingsCodec.getIntValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.CONCATENATION_MODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.getConcatenationMode: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.getConcatenationMode: " + e.getMessage());
            }
        }

        public int getLength1() {
            try {
                // The three length entries share one layout and the same setter bounds, 0 to 255,
                // so any accepted value fits in an unsigned byte.
                return SettingsCodec.getIntValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.LENGTH1);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.getLength1: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.getLength1: " + e.getMessage());
            }
        }

        public int getLength2() {
            try {
                // Second of the three length entries; it is read independently of Length1 and
                // Length3, and no ordering between the three is enforced here.
                return SettingsCodec.getIntValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.LENGTH2);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.getLength2: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.getLength2: " + e.getMessage());
            }
        }

        public int getLength3() {
            try {
                // Third length entry, read the same way as the first two.
                return SettingsCodec.getIntValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.LENGTH3);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.getLength3: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.getLength3: " + e.getMessage());
            }
        }

        public int getLengthMode() {
            try {
                // Selects among the LengthModes values; the setter accepts 0 to 2.
                return SettingsCodec.getIntValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.LENGTH_MODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.getLengthMode: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.getLengthMode: " + e.getMessage());
            }
        }

        public int getStartStopTransmit() {
            try {
                // The only int entry whose setter allows up to 4; its values correspond to the
                // five constants of StartStopModes.
                return SettingsCodec.getIntValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.START_STOP_TRANSMIT);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.getStartStopTransmit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.getStartStopTransmit: " + e.getMessage());
            }
        }

        public String getUserDefinedSymbologyId() {
            try {
                // String entry; the setter limits its length to between 0 and 4 characters before
                // writing.
                return SettingsCodec.getStringValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.USER_DEFINED_ID);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.getUserDefinedSymbologyId: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        public boolean isCLSILibrarySystem() {
            try {
                // Boolean entries are read with getBooleanValue under the same group code as the
                // int and string entries.
                return SettingsCodec.getBooleanValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.CLSI_LIBRARY_SYSTEM);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.isCLSILibrarySystem: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.isCLSILibrarySystem: " + e.getMessage());
            }
        }

        public boolean isEnabled() {
            try {
                // The group code is passed as the entry code too, so the enable flag is the entry
                // that shares the group's own code.
                return SettingsCodec.getBooleanValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.PREFIX);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.isEnabled: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.isEnabled: " + e.getMessage());
            }
        }

        public boolean isTransmitCheckDigit() {
            try {
                // Transmitting and verifying the check digit are separate boolean entries, read
                // and written independently of each other.
                return SettingsCodec.getBooleanValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.TRANSMIT_CHECK_DIGIT);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.isTransmitCheckDigit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.isTransmitCheckDigit: " + e.getMessage());
            }
        }

        public boolean isVerifyCheckDigit() {
            try {
                // Read the same way as isTransmitCheckDigit, but from the VERIFY_CHECK_DIGIT
                // entry.
                return SettingsCodec.getBooleanValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.VERIFY_CHECK_DIGIT);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.isVerifyCheckDigit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.isVerifyCheckDigit: " + e.getMessage());
            }
        }
        //endregion

        //region Series Writes
        public void setCLSILibrarySystem(boolean isClsiLibrarySystem) {
            try {
                // Boolean setters skip any range check, because a boolean can hold only two
                // values.
                SettingsCodec.setBooleanValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.CLSI_LIBRARY_SYSTEM, isClsiLibrarySystem);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on setCLSILibrarySystem: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on setCLSILibrarySystem: " + e.getMessage());
            }
        }

        public void setCodeMark(String value) {
            try {
                // The String goes straight to setCharValue with no length check in this method;
                // any limit on its length is applied by SettingsCodec, if at all.
                SettingsCodec.setCharValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.CODE_MARK, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.setCodeMark: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.setCodeMark: " + e.getMessage());
            }
        }

        public void setConcatenation(int value) {
            try {
                // The check comes first inside the same try, so if checkRange throws on a value
                // such as 3 (outside 0 to 2), setIntValue is never reached.
                SettingsCodec.checkRange(value, 0, 2, "Codabar.Concatenation");
                SettingsCodec.setIntValue(data, CodabarCommands.PREFIX, CodabarCommands.CONCATENATION, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.setConcatenation: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.setConcatenation: " + e.getMessage());
            }
        }

        public void setConcatenationMode(int value) {
            try {
                // Bounds 0 to 2, the same as setConcatenation; for example, -1 fails the check
                // before anything is written.
                SettingsCodec.checkRange(value, 0, 2, "Codabar.ConcatenationMode");
                SettingsCodec.setIntValue(data, CodabarCommands.PREFIX, CodabarCommands.CONCATENATION_MODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.setConcatenationMode: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.setConcatenationMode: " + e.getMessage());
            }
        }

        public void setEnable(boolean isEnabled) {
            try {
                // Writes the enable flag under the group code, the same entry that isEnabled
                // reads.
                SettingsCodec.setBooleanValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.PREFIX, isEnabled);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on setEnable: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on setEnable: " + e.getMessage());
            }
        }

        public void setLength1(int value) {
            try {
                // Bounds 0 to 255; values such as 256 or -1 are stopped by checkRange before
                // setIntValue runs.
                SettingsCodec.checkRange(value, 0, 255, "Codabar.Length1");
                SettingsCodec.setIntValue(data, CodabarCommands.PREFIX, CodabarCommands.LENGTH1, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.setLength1: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.setLength1: " + e.getMessage());
            }
        }

        public void setLength2(int value) {
            try {
                // Same 0 to 255 bounds as Length1, with its own name in the check so a message
                // shows which length failed.
                SettingsCodec.checkRange(value, 0, 255, "Codabar.Length2");
                SettingsCodec.setIntValue(data, CodabarCommands.PREFIX, CodabarCommands.LENGTH2, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.setLength2: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.setLength2: " + e.getMessage());
            }
        }

        public void setLength3(int value) {
            try {
                // Same 0 to 255 bounds, under the Length3 name.
                SettingsCodec.checkRange(value, 0, 255, "Codabar.Length3");
                SettingsCodec.setIntValue(data, CodabarCommands.PREFIX, CodabarCommands.LENGTH3, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.setLength3: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.setLength3: " + e.getMessage());
            }
        }

        public void setLengthMode(int value) {
            try {
                // Bounds 0 to 2, matching the three LengthModes constants.
                SettingsCodec.checkRange(value, 0, 2, "Codabar.LengthMode");
                SettingsCodec.setIntValue(data, CodabarCommands.PREFIX, CodabarCommands.LENGTH_MODE, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.setLengthMode: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.setLengthMode: " + e.getMessage());
            }
        }

        public void setStartStopTransmit(int value) {
            try {
                // Upper bound 4 matches StartStopModes.VALUE_4, the largest of its constants; 5
                // fails the check.
                SettingsCodec.checkRange(value, 0, 4, "Codabar.StartStopTransmit");
                SettingsCodec.setIntValue(data, CodabarCommands.PREFIX, CodabarCommands.START_STOP_TRANSMIT, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.setStartStopTransmit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.setStartStopTransmit: " + e.getMessage());
            }
        }

        public void setTransmitCheckDigit(boolean isTransmitCheckDigit) {
            try {
                // No range check, as with the other boolean setters.
                SettingsCodec.setBooleanValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.TRANSMIT_CHECK_DIGIT, isTransmitCheckDigit);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on setTransmitCheckDigit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on setTransmitCheckDigit: " + e.getMessage());
            }
        }

        public void setUserDefinedSymbologyId(String value) {
            try {
                // checkLength gets 0 and 4, so an empty string sits at the lower bound and a
                // five-character string such as ABCDE exceeds the upper bound.
                SettingsCodec.checkLength(value, 0, 4, "Codabar.UserDefinedSymbologyId");
                SettingsCodec.setStringValue(data, CodabarCommands.PREFIX, CodabarCommands.USER_DEFINED_ID, value);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Codabar.setUserDefinedSymbologyId: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Codabar.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        public void setVerifyCheckDigit(boolean isVerifyCheckDigit) {
            try {
                // Written independently of the transmit check digit entry, so the two booleans can
                // take any combination.
                SettingsCodec.setBooleanValue(
                        data, CodabarCommands.PREFIX, CodabarCommands.VERIFY_CHECK_DIGIT, isVerifyCheckDigit);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on setVerifyCheckDigit: " + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on setVerifyCheckDigit: " + e.getMessage());
            }
        }

        //endregion

        //region Commands and constants

        public class StartStopModes {
            /**
             * Integer values for setStartStopTransmit; the names carry only the number, and the
             * constants cover exactly the 0 to 4 range checked there.
             */
            public static final int VALUE_0 = 0;
            public static final int VALUE_1 = 1;
            public static final int VALUE_2 = 2;
            public static final int VALUE_3 = 3;
            public static final int VALUE_4 = 4;
        }

        public class ModeValues {
            /**
             * Three values from 0 to 2, the same span that the setters check for the concatenation
             * and length mode entries.
             */
            public static final int VALUE_0 = 0;
            public static final int VALUE_1 = 1;
            public static final int VALUE_2 = 2;
        }

        public class ConcatenationModes {
            /**
             * Values for setConcatenationMode, matching its 0 to 2 check.
             */
            public static final int VALUE_0 = 0;
            public static final int VALUE_1 = 1;
            public static final int VALUE_2 = 2;
        }

        public class LengthModes {
            /**
             * Values for setLengthMode, matching its 0 to 2 check.
             */
            public static final int VALUE_0 = 0;
            public static final int VALUE_1 = 1;
            public static final int VALUE_2 = 2;
        }

        // Group code (also the enable entry) and entry codes of the Codabar settings.
        private class CodabarCommands {
            public static final byte PREFIX = (byte) '@';
            /**
             * Entry codes are single ASCII characters stored as bytes; they skip in places, from
             * 'H' to 'L' and from 'T' to 'X', so they are not consecutive.
             */
            public static final byte CODE_MARK = (byte) 'H';
            public static final byte VERIFY_CHECK_DIGIT = (byte) 'L';
            /**
             * LENGTH1 to LENGTH3 use the consecutive codes 'P', 'Q' and 'R', followed by
             * LENGTH_MODE at 'S'.
             */
            public static final byte LENGTH1 = (byte) 'P';
            public static final byte LENGTH2 = (byte) 'Q';
            public static final byte LENGTH3 = (byte) 'R';
            public static final byte LENGTH_MODE = (byte) 'S';
            public static final byte TRANSMIT_CHECK_DIGIT = (byte) 'T';
            public static final byte START_STOP_TRANSMIT = (byte) 'X';
            public static final byte CLSI_LIBRARY_SYSTEM = (byte) 'Y';
            public static final byte CONCATENATION = (byte) 'Z';
            /**
             * '[' follows 'Z' in ASCII, so CONCATENATION_MODE takes the code right after
             * CONCATENATION.
             */
            public static final byte CONCATENATION_MODE = (byte) '[';
            /**
             * The negated '@' cast to byte is the only negative code in this class, so it cannot
             * equal any of the positive ASCII codes above it or the group code.
             */
            public static final byte USER_DEFINED_ID = (byte) -'@';
        }
        //endregion
    }

    //region ASCII characters
    class AsciiChars {
        /**
         * Byte values of the ASCII digits, the colon, '@' and a set of capital letters, in the
         * same byte form as the command codes; the class is package-private and inner to
         * SymbologySettings.
         */
        public static final byte CHAR_0 = (byte) '0';
        public static final byte CHAR_1 = (byte) '1';
        public static final byte CHAR_2 = (byte) '2';
        public static final byte CHAR_3 = (byte) '3';
        public static final byte CHAR_4 = (byte) '4';
        public static final byte CHAR_5 = (byte) '5';
        public static final byte CHAR_6 = (byte) '6';
        public static final byte CHAR_7 = (byte) '7';
        public static final byte CHAR_8 = (byte) '8';
        public static final byte CHAR_9 = (byte) '9';
        public static final byte CHAR_COLON = (byte) ':';
        /**
         * Holds the same byte as CodabarCommands.PREFIX, the Codabar group code.
         */
        public static final byte CHAR_AT = (byte) '@';
        public static final byte CHAR_A = (byte) 'A';
        public static final byte CHAR_B = (byte) 'B';
        public static final byte CHAR_C = (byte) 'C';
        public static final byte CHAR_D = (byte) 'D';
        public static final byte CHAR_E = (byte) 'E';
        public static final byte CHAR_F = (byte) 'F';
        public static final byte CHAR_G = (byte) 'G';
        public static final byte CHAR_H = (byte) 'H';
        public static final byte CHAR_I = (byte) 'I';
        public static final byte CHAR_J = (byte) 'J';
        public static final byte CHAR_K = (byte) 'K';
        public static final byte CHAR_L = (byte) 'L';
        public static final byte CHAR_M = (byte) 'M';
        public static final byte CHAR_N = (byte) 'N';
        public static final byte CHAR_O = (byte) 'O';
        /**
         * The letters jump from 'O' to 'R' and from 'V' to 'Z', so only the listed capitals have a
         * constant here.
         */
        public static final byte CHAR_R = (byte) 'R';
        public static final byte CHAR_S = (byte) 'S';
        public static final byte CHAR_T = (byte) 'T';
        public static final byte CHAR_U = (byte) 'U';
        public static final byte CHAR_V = (byte) 'V';
        public static final byte CHAR_Z = (byte) 'Z';
    }
    //endregion
}
