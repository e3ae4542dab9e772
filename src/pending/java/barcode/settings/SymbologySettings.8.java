/*
 * Exposes scanner symbology settings as typed getters and setters that read and write fields of a
 * settings string through SettingsCodec. Each nested wrapper keeps the string it was built with.
 * Every accessor passes SettingsCodec three things: that string, a group byte fixed per wrapper
 * (68 for Interleaved 2 of 5, 84 for Datamatrix) and a per-field code from a private constants
 * class. Setters for bounded values call SettingsCodec.checkRange or checkLength before writing.
 * In every method, a RemoteException is rethrown as ScannerException code -10 and a JSONException
 * as code -11, each with a message naming the symbology and method.
 */
package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * Container class for Symbology Control settings.
 */
public class SymbologySettings
{
    //region Public fields
    public final Gs1DataBarOmniDirectionalSettings gs1DataBarOmniDirectional;
    /**
     * Each wrapper field is final, so once it is assigned the object a caller reaches through it
     * cannot be replaced. The wrappers shown below hold no values of their own and read each
     * setting through SettingsCodec on every call.
     */
    public final Gs1DataBarExpandedSettings gs1DataBarExpanded;
    public final Gs1DataBarLimitedSettings gs1DataBarLimited;
    public final TelepenSettings telepen;
    public final PlesseySettings plessey;
    public final CodggedSettings codgged;
    public final CodablockFSettings codablockF;
    public final CodablockASettings codablockA;
    /**
     * Datamatrix wrapper; all of its accessors use group byte 84 and DatamatrixSettings field
     * codes.
     */
    public final DatamatrixSettings datamatrix;
    /**
     * Interleaved 2 of 5 wrapper; all of its accessors use group byte 68 and
     * Interleaved2Of5FieldCodes.
     */
    public final Interleaved2Of5Settings interleaved2Of5;
    public final CodabarSettings codabar;
    public final Code39Settings code39;
    public final Code93Settings code93;
    public final Code11Settings code11;
    public final MsiSettings msi;
    public final Standard2Of5Settings standard2Of5;
    public final Matrix2Of5Settings matrix2Of5;
    public final Code128Settings code128;
    public final Pdf417Settings pdf417;
    public final MicroPdf417Settings microPdf417;
    public final QrCodeSettings qrCode;
    //endregion


    /**
     * Wrapper class for Interleaved 2 of 5 symbology settings.
     */
    public class Interleaved2Of5Settings
    {
        /**
         * Lower bound for Length1, Length2 and Length3, and also the minimum length given to
         * checkLength for the user-defined symbology id.
         */
        private static final int MIN = 0;
        /**
         * Upper bound for Length1 to Length3 only; the other integer settings are bounded by their
         * own Options classes instead. For example, setLength2(200) is in range and
         * setLength2(300) is not.
         */
        private static final int MAX = 255;
        /**
         * The string every accessor hands to SettingsCodec; no shown code reassigns it after the
         * constructor.
         */
        private String settingsString;

        /**
         * Package-private, so only code in barcode.settings can create a wrapper; the argument is
         * stored without any check, so whatever is passed, null included, reaches every later
         * SettingsCodec call.
         */
        Interleaved2Of5Settings(final String settingsString)
        {
            this.settingsString = settingsString;
        }

        /**
         * Reads the enable flag as a boolean from field 0x40 under group 68. There is no default:
         * codec failures surface as ScannerException rather than as false.
         */
        public boolean isEnabled()
        {
            try
            {
                return SettingsCodec.getBoolean(this.settingsString, (byte) 68,
                        Interleaved2Of5FieldCodes.ENABLE);
            }
            catch(final RemoteException ex)
            {
                // ScannerException is thrown from a method with no throws clause, so it must be
                // unchecked and callers are not forced to handle it. The code -10 lets them tell a
                // remote-call failure apart from a JSON failure (-11).
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.isEnabled:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                // Code -11 marks a failure in parsing or building the JSON handled by
                // SettingsCodec, as opposed to the remote call itself.
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.isEnabled: " + ex.getMessage());
            }
        }

        /**
         * A boolean needs no range check, so the flag goes straight to setBoolean; writes to the
         * same field that isEnabled reads.
         */
        public void setEnable(final boolean isEnabled)
        {
            try
            {
                SettingsCodec.setBoolean(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.ENABLE,
                        isEnabled);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.setEnable:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.setEnable: " + ex.getMessage());
            }
        }

        /**
         * Writes field 0x54, the same field isTransmitCheckDigit reads. The flag is a plain
         * boolean, unlike the verify-check-digit setting, which is a three-valued int.
         */
        public void setTransmitCheckDigit(final boolean isEnabled)
        {
            try
            {
                SettingsCodec.setBoolean(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.TRANSMIT_CHECK_DIGIT,
                        isEnabled);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.setTransmitCheckDigit:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.setTransmitCheckDigit: " + ex.getMessage());
            }
        }

        public boolean isTransmitCheckDigit()
        {
            try
            {
                return SettingsCodec.getBoolean(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.TRANSMIT_CHECK_DIGIT);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.isTransmitCheckDigit:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.isTransmitCheckDigit: " + ex.getMessage());
            }
        }

        /**
         * Returns the stored int as it is with no range check, so a value outside
         * LengthModeOptions already present in the string would be returned unchanged.
         */
        public int getLengthMode()
        {
            try
            {
                return SettingsCodec.getInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.LENGTH_MODE);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.getLengthMode:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.getLengthMode: " + ex.getMessage());
            }
        }

        /**
         * Accepts only the LengthModeOptions values 0 to 2. For example, setLengthMode(1) passes
         * checkRange and is written to field 0x53, while setLengthMode(3) is outside the bounds.
         */
        public void setLengthMode(final int value)
        {
            // Label passed to checkRange so a range failure can name the setting it concerns.
            final String adj = "Interleaved2Of5.LengthMode";
            try
            {
                // The qualified names pick LengthModeOptions.MIN and MAX (0 and 2), not the
                // wrapper's own MIN and MAX (0 and 255). Dropping the qualifier would widen the
                // accepted range to 255. If checkRange throws, setInt is never reached and nothing
                // is written.
                SettingsCodec.checkRange(value, LengthModeOptions.MIN, LengthModeOptions.MAX, adj);

                SettingsCodec.setInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.LENGTH_MODE, value);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.setLengthMode:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.setLengthMode: " + ex.getMessage());
            }
        }

        /**
         * Reads field 0x50 as an int; like the other getters it does not check the value against
         * MIN and MAX.
         */
        public int getLength1()
        {
            try
            {
                return SettingsCodec.getInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.LENGTH1);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.getLength1:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.getLength1: " + ex.getMessage());
            }
        }

        /**
         * Uses the unqualified MIN and MAX of Interleaved2Of5Settings, so any value from 0 to 255
         * is accepted. A value such as -1 or 256 is handed to checkRange before the setInt call.
         */
        public void setLength1(final int value)
        {
            final String adj = "Interleaved2Of5.Length1";
            try
            {
                // The check comes first so that, if checkRange throws, the out-of-range value
                // never reaches setInt.
                SettingsCodec.checkRange(value, MIN, MAX, adj);

                SettingsCodec.setInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.LENGTH1,
                        value);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.setLength1:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.setLength1: " + ex.getMessage());
            }
        }

        /**
         * Reads field 0x51, the second of three consecutive length codes (0x50, 0x51, 0x52).
         */
        public int getLength2()
        {
            try
            {
                return SettingsCodec.getInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.LENGTH2);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.getLength2:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.getLength2: " + ex.getMessage());
            }
        }

        /**
         * Same 0 to 255 bounds and check-then-write order as setLength1, applied to field 0x51.
         */
        public void setLength2(final int value)
        {
            final String adj = "Interleaved2Of5.Length2";
            try
            {
                SettingsCodec.checkRange(value, MIN, MAX, adj);

                SettingsCodec.setInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.LENGTH2,
                        value);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.setLength2:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.setLength2: " + ex.getMessage());
            }
        }

        /**
         * Reads field 0x52, the last of the three length fields.
         */
        public int getLength3()
        {
            try
            {
                return SettingsCodec.getInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.LENGTH3);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.getLength3:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.getLength3: " + ex.getMessage());
            }
        }

        /**
         * Same 0 to 255 bounds as the other length setters, applied to field 0x52.
         */
        public void setLength3(final int value)
        {
            final String adj = "Interleaved2Of5.Length3";
            try
            {
                SettingsCodec.checkRange(value, MIN, MAX, adj);

                SettingsCodec.setInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.LENGTH3,
                        value);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.setLength3:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.setLength3: " + ex.getMessage());
            }
        }

        /**
         * Returns an int rather than a boolean because this setting has three options (0, 1, 2 in
         * VerifyCheckDigitOptions), unlike the transmit flag.
         */
        public int getVerifyCheckDigit()
        {
            try
            {
                return SettingsCodec.getInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.VERIFY_CHECK_DIGIT);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.getVerifyCheckDigit:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.getVerifyCheckDigit: " + ex.getMessage());
            }
        }

        /**
         * Only values 0 to 2 pass. For example, setVerifyCheckDigit(2) is written to field 0x4C
         * and setVerifyCheckDigit(5) is outside the bounds.
         */
        public void setVerifyCheckDigit(final int value)
        {
            final String adj = "Interleaved2Of5.VerifyCheckDigit";
            try
            {
                SettingsCodec.checkRange(value, VerifyCheckDigitOptions.MIN, VerifyCheckDigitOptions.MAX, adj);

                SettingsCodec.setInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.VERIFY_CHECK_DIGIT,
                        value);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.setVerifyCheckDigit:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.setVerifyCheckDigit: " + ex.getMessage());
            }
        }

        /**
         * Reads field 0x47; the stored value is expected to be one of the two ReadingRangeOptions
         * values but is not checked here.
         */
        public int getReadingRange()
        {
            try
            {
                return SettingsCodec.getInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.READING_RANGE);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.getReadingRange:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.getReadingRange: " + ex.getMessage());
            }
        }

        /**
         * ReadingRangeOptions bounds the value to 0 or 1, so this setting is effectively a two-way
         * choice stored as an int. For example, 1 is accepted and 2 is outside the bounds.
         */
        public void setReadingRange(final int value)
        {
            final String adj = "Interleaved2Of5.ReadingRange";
            try
            {
                SettingsCodec.checkRange(value, ReadingRangeOptions.MIN, ReadingRangeOptions.MAX, adj);

                SettingsCodec.setInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.READING_RANGE,
                        value);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.setReadingRange:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.setReadingRange: " + ex.getMessage());
            }
        }

        /**
         * Reads field 0x4F as an int without a range check.
         */
        public int getReadingTolerance()
        {
            try
            {
                return SettingsCodec.getInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.READING_TOLERANCE);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.getReadingTolerance:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.getReadingTolerance: " + ex.getMessage());
            }
        }

        /**
         * Bounded by ReadingToleranceOptions to 0, 1 or 2 before being written to field 0x4F.
         */
        public void setReadingTolerance(final int value)
        {
            final String adj = "Interleaved2Of5.ReadingTolerance";
            try
            {
                SettingsCodec.checkRange(value, ReadingToleranceOptions.MIN, ReadingToleranceOptions.MAX, adj);

                SettingsCodec.setInt(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.READING_TOLERANCE,
                        value);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.setReadingTolerance:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.setReadingTolerance: " + ex.getMessage());
            }
        }

        /**
         * Length-checked against MIN (0) and 4 characters before being written. For example, a
         * four-character id is within bounds and a five-character id is outside them. Storage goes
         * through setSymbologyId rather than setInt.
         */
        public void setUserDefinedSymbologyId(final String userDefinedSymbologyId)
        {
            // Named mid here and adj in the integer setters, but it plays the same role: it labels
            // the setting for the check.
            final String mid = "Interleaved2Of5.UserDefinedSymbologyId";
            try
            {
                // Reuses the wrapper MIN (0) as the lower length bound, so an empty string is
                // within bounds; the upper bound 4 is written as a literal.
                SettingsCodec.checkLength(userDefinedSymbologyId, MIN, 4, mid);

                SettingsCodec.setSymbologyId(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.USER_DEFINED_SYMBOLOGY_ID,
                        userDefinedSymbologyId);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.setUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.setUserDefinedSymbologyId: " + ex.getMessage());
            }
        }

        /**
         * Reads the id through getSymbologyId, the counterpart of the setter's setSymbologyId,
         * from field 0xC0.
         */
        public String getUserDefinedSymbologyId()
        {
            try
            {
                return SettingsCodec.getSymbologyId(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.USER_DEFINED_SYMBOLOGY_ID);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.getUserDefinedSymbologyId:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.getUserDefinedSymbologyId: " + ex.getMessage());
            }
        }

        /**
         * Unlike the symbology id, the code mark is passed on with no length check here, so any
         * validation of it is left to SettingsCodec.setCodeMark.
         */
        public void setCodeMark(final String codeMark)
        {
            try
            {
                SettingsCodec.setCodeMark(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.CODE_MARK,
                        codeMark);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.setCodeMark:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.setCodeMark: " + ex.getMessage());
            }
        }

        /**
         * Reads field 0x48 through getCodeMark, pairing with setCodeMark.
         */
        public String getCodeMark()
        {
            try
            {
                return SettingsCodec.getCodeMark(this.settingsString,
                        (byte) 68,
                        Interleaved2Of5FieldCodes.CODE_MARK);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Interleaved2Of5.getCodeMark:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Interleaved2Of5.getCodeMark: " + ex.getMessage());
            }
        }

        /**
         * Named values for the length mode. Only MIN and MAX are used by the setter's range check;
         * MID names the single value between them (1).
         */
        public class LengthModeOptions
        {
            public static final int MIN = 0;
            public static final int MID = 1;
            public static final int MAX = 2;
        }

        /**
         * Three allowed values for check-digit verification; setVerifyCheckDigit checks against
         * MIN and MAX.
         */
        public class VerifyCheckDigitOptions
        {
            public static final int MIN = 0;
            public static final int MID = 1;
            public static final int MAX = 2;
        }

        /**
         * Three allowed reading-tolerance values; setReadingTolerance bounds its argument by MIN
         * and MAX.
         */
        public class ReadingToleranceOptions
        {
            public static final int MIN = 0;
            public static final int MID = 1;
            public static final int MAX = 2;
        }

        /**
         * Only two values, so the range check in setReadingRange accepts exactly 0 and 1.
         */
        public class ReadingRangeOptions
        {
            public static final int MIN = 0;
            public static final int MAX = 1;
        }

        /**
         * Private so callers reach fields only through the typed accessors and their checks. All
         * eleven codes are distinct, so each accessor pair reads and writes its own field under
         * group 68.
         */
        private class Interleaved2Of5FieldCodes
        {
            public static final byte ENABLE = 0x40;
            public static final byte READING_RANGE = 0x47;
            public static final byte CODE_MARK = 0x48;
            public static final byte VERIFY_CHECK_DIGIT = 0x4C;
            public static final byte READING_TOLERANCE = 0x4F;
            public static final byte LENGTH1 = 0x50;
            public static final byte LENGTH2 = 0x51;
            public static final byte LENGTH3 = 0x52;
            public static final byte LENGTH_MODE = 0x53;
            public static final byte TRANSMIT_CHECK_DIGIT = 0x54;
            /**
             * 0xC0 is 192, which does not fit a signed byte, so the cast is required and the
             * stored value is -64.
             */
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC0;
        }
    }

    /**
     * Wrapper class for Datamatrix symbology settings.
     */
    public class DatamatrixSettings
    {
        /**
         * Same role as in the Interleaved 2 of 5 wrapper: the string passed to SettingsCodec with
         * group byte 84.
         */
        private String settingsString;

        /**
         * Package-private and unchecked, like the Interleaved 2 of 5 constructor.
         */
        DatamatrixSettings(final String settingsString)
        {
            this.settingsString = settingsString;
        }

        /**
         * Uses field code 0x40, the same code as the Interleaved 2 of 5 enable flag, but paired
         * with group 84 instead of 68.
         */
        public boolean isEnabled()
        {
            try
            {
                return SettingsCodec.getBoolean(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.ENABLE);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.isEnabled:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.isEnabled: " + ex.getMessage());
            }
        }

        public void setEnable(final boolean isEnabled)
        {
            try
            {
                SettingsCodec.setBoolean(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.ENABLE,
                        isEnabled);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.setEnable:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.setEnable: " + ex.getMessage());
            }
        }

        /**
         * Reads field 0x43 as a boolean; failures become ScannerException -10 or -11 as elsewhere.
         */
        public boolean isMirroredLabelsEnabled()
        {
            try
            {
                return SettingsCodec.getBoolean(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.MIRRORED_LABELS);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.isMirroredLabelsEnabled:"
                                + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.isMirroredLabelsEnabled: "
                                + ex.getMessage());
            }
        }

        /**
         * Writes the boolean that isMirroredLabelsEnabled reads, field 0x43 under group 84.
         */
        public void setMirroredLabelsEnabled(final boolean isEnabled)
        {
            try
            {
                SettingsCodec.setBoolean(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.MIRRORED_LABELS,
                        isEnabled);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.setMirroredLabelsEnabled:"
                                + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.setMirroredLabelsEnabled: "
                                + ex.getMessage());
            }
        }

        /**
         * Writes a boolean through setBoolean with field code STRUCTURED_APPEND.
         */
        public void setStructuredAppend(boolean isEnabled)
        {
            try
            {
                SettingsCodec.setBoolean(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.STRUCTURED_APPEND,
                        isEnabled);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.setStructuredAppend:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.setStructuredAppend: " + ex.getMessage());
            }
        }

        /**
         * Reads the boolean stored under STRUCTURED_APPEND.
         */
        public boolean isStructuredAppend()
        {
            try
            {
                return SettingsCodec.getBoolean(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.STRUCTURED_APPEND);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.isStructuredAppend:" + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.isStructuredAppend: " + ex.getMessage());
            }
        }

        /**
         * Writes a boolean through setBoolean with field code
         * STRUCTURED_APPEND_HEADER_TRANSMISSION.
         */
        public void setStructuredAppendHeaderTransmission(final boolean isEnabled)
        {
            try
            {
                SettingsCodec.setBoolean(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.STRUCTURED_APPEND_HEADER_TRANSMISSION,
                        isEnabled);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.setStructuredAppendHeaderTransmission:"
                                + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.setStructuredAppendHeaderTransmission: "
                                + ex.getMessage());
            }
        }

        /**
         * Reads the boolean stored under STRUCTURED_APPEND_HEADER_TRANSMISSION.
         */
        public boolean isStructuredAppendHeaderTransmission()
        {
            try
            {
                return SettingsCodec.getBoolean(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.STRUCTURED_APPEND_HEADER_TRANSMISSION);
            }
            catch(final RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.isStructuredAppendHeaderTransmission:"
                                + ex.getMessage());
            }
            catch(final JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.isStructuredAppendHeaderTransmission: "
                                + ex.getMessage());
            }
        }

        /**
         * Same 0 to 4 character bounds as the Interleaved 2 of 5 setter, written as literals
         * because this wrapper has no MIN constant.
         */
        public void setUserDefinedSymbologyId(final String userDefinedSymbologyId)
        {
            final String mid = "Datamatrix.UserDefinedSymbologyId";
            try
            {
                // If checkLength throws, setSymbologyId is never called and nothing is written.
                SettingsCodec.checkLength(userDefinedSymbologyId, 0, 4, mid);

                SettingsCodec.setSymbologyId(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.USER_DEFINED_SYMBOLOGY_ID,
                        userDefinedSymbologyId);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.setUserDefinedSymbologyId:"
                                + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.setUserDefinedSymbologyId: "
                                + ex.getMessage());
            }
        }

        /**
         * Reads field 0xC0 through getSymbologyId without a length check.
         */
        public String getUserDefinedSymbologyId()
        {
            try
            {
                return SettingsCodec.getSymbologyId(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.USER_DEFINED_SYMBOLOGY_ID);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.getUserDefinedSymbologyId:"
                                + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.getUserDefinedSymbologyId: "
                                + ex.getMessage());
            }
        }

        /**
         * No length or content check is made before setCodeMark, matching the Interleaved 2 of 5
         * code-mark setter.
         */
        public void setCodeMark(final String codeMark)
        {
            try
            {
                SettingsCodec.setCodeMark(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.CODE_MARK,
                        codeMark);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.setCodeMark:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.setCodeMark: " + ex.getMessage());
            }
        }

        /**
         * Reads field 0x48 under group 84.
         */
        public String getCodeMark()
        {
            try
            {
                return SettingsCodec.getCodeMark(this.settingsString,
                        (byte) 84,
                        DatamatrixFieldCodes.CODE_MARK);
            }
            catch(RemoteException ex)
            {
                throw new ScannerException(-10,
                        "Failed on Datamatrix.getCodeMark:" + ex.getMessage());
            }
            catch(JSONException ex)
            {
                throw new ScannerException(-11,
                        "Failed on Datamatrix.getCodeMark: " + ex.getMessage());
            }
        }

        /**
         * Private codes for the Datamatrix group. CODE_MARK (0x48) and USER_DEFINED_SYMBOLOGY_ID
         * (0xC0) have the same values as in the Interleaved 2 of 5 codes; only the group byte
         * passed beside them differs. No Options classes exist here, because every non-string
         * setting in this wrapper is a boolean.
         */
        private class DatamatrixFieldCodes
        {
            public static final byte ENABLE = 0x40;
            public static final byte MIRRORED_LABELS = 0x43;
            public static final byte STRUCTURED_APPEND_HEADER_TRANSMISSION = 0x45;
            public static final byte STRUCTURED_APPEND = 0x45;
            public static final byte CODE_MARK = 0x48;
            /**
             * The cast turns 192 into the signed byte -64, the same value used for the Interleaved
             * 2 of 5 symbology id.
             */
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC0;
        }
    }
}
