/*
 * Gives callers typed access to barcode-reader symbology settings: one public final reference per
 * symbology, plus the nested Code128Settings class for Code 128, GS1-128 and ISBT 128 options.
 * Every Code128Settings accessor makes one static SettingsCodec call. That call receives the
 * object's handle, the shared code128Prefix byte and an option key byte from Code128Command.
 * Integer setters first pass the value and the bounds from the matching option class to
 * validateInt. A RemoteException or JSONException from the codec is rethrown as a ScannerException
 * with code -10 or -11 and a message naming the operation. The only state an accessor reads is the
 * handle set at construction.
 */
package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * Groups the settings objects as public final fields and nests Code128Settings. Because
 * Code128Settings is an inner, non-static class, an instance of this class is needed to create it.
 */
public class SymbologySettings {

    /**
     * Each field from here to hanXin is public and final, so callers read the settings objects
     * directly and none can be reassigned once construction completes.
     */
    public final CodabarSettings aztecSettings;
    public final CodablockASettings settingsCodec;
    public final CodablockFSettings barcodeSettings;
    public final Code11Settings code11;
    /**
     * This is the field typed as the Code128Settings class below, so Code 128 options are reached
     * through it. For example, scannerError.setLength1(20) writes the first length using that
     * object's handle.
     */
    public final Code128Settings scannerError;
    public final Standard2Of5Settings codabar;
    public final Code39Settings codabarSettings;
    public final Code93Settings codabarSettings2;
    public final DatamatrixSettings datamatrix;
    public final Interleaved2Of5Settings composite;
    public final Matrix2Of5Settings aztecSettings2;
    public final MaxicodeSettings dataMatrixSettings;
    public final MicroPdf417Settings intelligentMail;
    public final MsiSettings code112;
    public final Pdf417Settings code16k;
    public final PlesseySettings ean13;
    public final QrCodeSettings ean;
    public final Gs1DataBarOmniDirectionalSettings aztec;
    public final Gs1DataBarExpandedSettings pdf417;
    public final Gs1DataBarLimitedSettings qr;
    public final TelepenSettings settingsV;
    public final Gs1CompositeSettings microQr;
    public final EanUpcSettings dataMatrix;
    public final AustralianPostSettings codabar2;
    public final AztecSettings code39;
    public final BpoSettings code93;
    public final CanadaPostSettings code128;
    public final DutchPostSettings codablock;
    public final InfomailSettings dotCode;
    public final IntelligentMailSettings maxiCode;
    public final JapanPostSettings microPdf;
    public final PlanetSymbology chinaPost;
    public final PostnetSymbology koreaPost;
    public final SwedenPostSymbology japanPost;
    public final Tlc39Symbology dotCode2;
    public final HanXinSymbology hanXin;

    /**
     * Each accessor is a thin wrapper around one SettingsCodec call and the conversion of its two
     * checked exceptions into ScannerException. ScannerException must be unchecked, since no
     * method here declares a throws clause, so callers are not forced to catch it.
     */
    public class Code128Settings {
        /**
         * Passed as the first argument of every SettingsCodec call made by this object. It is
         * protected and not final, so a subclass could replace it and redirect all later reads and
         * writes.
         */
        protected String handle;
        /**
         * The constructor is package-private, so only code in barcode.settings can build one. As
         * an inner class it also needs an enclosing SymbologySettings instance, as in outer.new
         * Code128Settings(h). The handle is stored without any null or empty check.
         */
        Code128Settings(String handle) {
            this.handle = handle;
        }

        /**
         * Sets the current reader tolerance for reading 1D barcodes.
         */
        public void setReaderTolerance(int value) {
            // validateInt sits inside the same try as setInt, so failures from either call are
            // wrapped the same way. setInt is reached only when validateInt returns normally.
            try {
                // The bounds are ReaderToleranceOption.zero and two, that is 0 and 2, and the
                // label names the option for validateInt. For example, 1 lies within these bounds
                // while 3 lies above the upper one.
                SettingsCodec.validateInt(value, ReaderToleranceOption.zero, ReaderToleranceOption.two, "Code128.ReaderTolerance");
                // Writes under the readerTolerance key, the same prefix and key pair that
                // getReaderTolerance reads back. Changing the key here without changing it there
                // would make the getter return a different entry.
                SettingsCodec.setInt(handle, Code128Command.code128Prefix, Code128Command.readerTolerance, value);
            }
            catch (RemoteException ignored) {
                // Code -10 marks a RemoteException. Only the exception's message text reaches the
                // ScannerException constructor, not the exception object itself.
                throw new ScannerException(-10, "Failed on Code128.setReaderTolerance: " + ignored.getMessage());
            }
            catch (JSONException e) {
                // Code -11 marks a JSONException. Every accessor in this class uses this same pair
                // of codes, so callers can tell a remote failure from a JSON failure by the code
                // alone.
                throw new ScannerException(-11, "Failed on Code128.setReaderTolerance: " + e.getMessage());
            }
        }

        /**
         * Options for reader tolerance. These are used by setReaderTolerance.
         */
        public class ReaderToleranceOption {
            /**
             * These three constants double as the bounds setReaderTolerance passes to validateInt.
             * Adding a value above two would also require raising the upper bound used there.
             */
            public static final int zero = 0;
            public static final int one = 1;
            public static final int two = 2;
        }

        /**
         * Options for reading range. These are used by setReadingRange.
         */
        public class ReadingRangeOption {
            /**
             * There are only two values here. setReadingRange passes zero and one as its bounds,
             * so a value of 2 falls outside them.
             */
            public static final int zero = 0;
            public static final int one = 1;
        }

        /**
         * Sets the reading range for 1D barcode.
         */
        public void setReadingRange(int value) {
            try {
                SettingsCodec.validateInt(value, ReadingRangeOption.zero, ReadingRangeOption.one, "Code128.ReadingRange");
                // Stored under the readingRange key, which getReadingRange reads with the same
                // prefix.
                SettingsCodec.setInt(handle, Code128Command.code128Prefix, Code128Command.readingRange, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setReadingRange: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setReadingRange: " + e.getMessage());
            }
        }


        /**
         * Sets the first length for restricting the barcode length.
         */
        public void setLength1(int value) {
            try {
                // Uses the literal bounds 0 and 255 instead of an option class. For example, 20 is
                // within them, while 256 and -1 are not.
                SettingsCodec.validateInt(value, 0, 255, "Code128.Length1");
                SettingsCodec.setInt(handle, Code128Command.code128Prefix, Code128Command.length1, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setLength1: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setLength1: " + e.getMessage());
            }
        }

        /**
         * Sets the second length for restricting the barcode length.
         */
        public void setLength2(int value) {
            try {
                // Same 0 to 255 bounds as setLength1, but the value is written under the separate
                // length2 key.
                SettingsCodec.validateInt(value, 0, 255, "Code128.Length2");
                SettingsCodec.setInt(handle, Code128Command.code128Prefix, Code128Command.length2, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setLength2: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setLength2: " + e.getMessage());
            }
        }

        /**
         * Sets the third length for restricting the barcode length.
         */
        public void setLength3(int value) {
            try {
                // Writes under the length3 key only. The length mode is a separate setting under
                // lengthMode and is not passed here.
                SettingsCodec.validateInt(value, 0, 255, "Code128.Length3");
                SettingsCodec.setInt(handle, Code128Command.code128Prefix, Code128Command.length3, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setLength3: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setLength3: " + e.getMessage());
            }
        }

        /**
         * Options for length mode of Code 128.  These are used by setLengthMode.
         */
        public class LengthModeOption {
            /**
             * These values 0, 1 and 2 are the range setLengthMode hands to validateInt.
             */
            public static final int zero = 0;
            public static final int one = 1;
            public static final int two = 2;
        }

        /**
         * Sets the length mode for restricting the barcode length for 1D barcodes.
         */
        public void setLengthMode(int value) {
            try {
                // With these bounds, 2 is the highest value passed through to setInt and 3 would
                // be outside.
                SettingsCodec.validateInt(value, LengthModeOption.zero, LengthModeOption.two, "Code128.LengthMode");
                SettingsCodec.setInt(handle, Code128Command.code128Prefix, Code128Command.lengthMode, value);
            }
            catch (RemoteException ignored)  {
                throw new ScannerException(-10, "Failed on Code128.setLengthMode: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setLengthMode: " + e.getMessage());
            }
        }

        /**
         * Returns the current reader tolerance for reading 1D barcodes.
         */
        public int getReaderTolerance() {
            try{
                // Getters call getInt directly without any validation step, so whatever the codec
                // returns is handed back as is, even if it lies outside ReaderToleranceOption's 0
                // to 2.
                return SettingsCodec.getInt(handle, Code128Command.code128Prefix, Code128Command.readerTolerance);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on getReaderTolerance: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on getReaderTolerance: " + e.getMessage());
            }
        }

        /**
         * Returns the current reading range for 1D barcode.
         */
        public int getReadingRange() {
            try {
                // Reads the same prefix and key that setReadingRange writes.
                return SettingsCodec.getInt(handle, Code128Command.code128Prefix, Code128Command.readingRange);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.getReadingRange: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getReadingRange: " + e.getMessage());
            }
        }

        /**
         * Returns the length mode for restricting the barcode length for 1D barcodes.
         */
        public int getLengthMode() {
            try {
                // Reads the lengthMode key written by setLengthMode. No check against
                // LengthModeOption's bounds is made on the way out.
                return SettingsCodec.getInt(handle, Code128Command.code128Prefix, Code128Command.lengthMode);
            }
            catch (RemoteException ignored)  {
                throw new ScannerException(-10, "Failed on Code128.getLengthMode: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getLengthMode: " + e.getMessage());
            }
        }

        /**
         * Returns the first length for restricting the barcode length.
         */
        public int getLength1() {
            try {
                // Returns the getInt result for length1 directly, with no check against the 0 to
                // 255 bounds that setLength1 applies.
                return SettingsCodec.getInt(handle, Code128Command.code128Prefix, Code128Command.length1);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.getLength1: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getLength1: " + e.getMessage());
            }
        }

        /**
         * Returns the second length for restricting the barcode length.
         */
        public int getLength2() {
            try {
                // Same pattern as getLength1 but for the length2 key.
                return SettingsCodec.getInt(handle, Code128Command.code128Prefix, Code128Command.length2);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.getLength2: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getLength2: " + e.getMessage());
            }
        }

        /**
         * Returns the third length for restricting the barcode length.
         */
        public int getLength3() {
            try {
                // Same pattern as getLength1 but for the length3 key.
                return SettingsCodec.getInt(handle, Code128Command.code128Prefix, Code128Command.length3);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.getLength3: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getLength3: " + e.getMessage());
            }
        }

        /**
         * Enables or disables Code 128 symbology
         */
        public void setEnable(boolean value) {
            try {
                // Boolean options go through setBoolean with no validation call, since a boolean
                // has no out-of-range values.
                SettingsCodec.setBoolean(handle, Code128Command.code128Prefix, Code128Command.enable, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setEnable: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setEnable: " + e.getMessage());
            }
        }

        /**
         * Returns whether or not Code 128 is enabled.
         */
        public boolean isEnabled() {
            try {
                // Reads the same enable key through getBoolean and returns the codec's answer
                // unchanged.
                return SettingsCodec.getBoolean(handle, Code128Command.code128Prefix, Code128Command.enable);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.isEnabled: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.isEnabled: " + e.getMessage());
            }
        }

        /**
         * Enables or disables GS1_128 symbology
         */
        public void setGs1_128(boolean value) {
            try {
                // Uses the gs1_128 key rather than enable, so this flag is written to a different
                // key from the one setEnable uses.
                SettingsCodec.setBoolean(handle, Code128Command.code128Prefix, Code128Command.gs1_128, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setGS1_128: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setGS1_128: " + e.getMessage());
            }
        }

        /**
         * Returns whether or not GS1_128 symbology is enabled.
         */
        public boolean isGs1_128() {
            try {
                // Reads back the gs1_128 key written by setGs1_128.
                return SettingsCodec.getBoolean(handle, Code128Command.code128Prefix, Code128Command.gs1_128);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.isGS1_128: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.isGS1_128: " + e.getMessage());
            }
        }

        /**
         * Enables or disables ISBT 128 symbology.
         */
        public void setIsbt128(boolean value) {
            try {
                // The ISBT 128 flag has its own isbt128 key, distinct from both enable and
                // gs1_128.
                SettingsCodec.setBoolean(handle, Code128Command.code128Prefix, Code128Command.isbt128, value);
            }
            catch (RemoteException ignored)  {
                throw new ScannerException(-10, "Failed on Code128.setISBT128: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setISBT128: " + e.getMessage());
            }
        }

        /**
         * Returns whether or not ISBT 128 symbology is enabled.
         */
        public boolean isIsbt128() {
            try {
                // Returns the getBoolean result for isbt128 directly.
                return SettingsCodec.getBoolean(handle, Code128Command.code128Prefix, Code128Command.isbt128);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.isISBT128: " + ignored.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.isISBT128: " + e.getMessage());
            }
        }

        /**
         * Sets the CodeMark for reading Code128.
         */
        public void setCode128CodeMark(String value) {
            try {
                // The string goes to setString with no length or null check. The user-defined
                // symbology ID setters, by contrast, call validateString first.
                SettingsCodec.setString(handle, Code128Command.code128Prefix, Code128Command.code128CodeMark, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setCode128CodeMark: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setCode128CodeMark: " + e.getMessage());
            }
        }

        /**
         * Returns the current CodeMark for Code128.
         */
        public String getCode128CodeMark() {
            try {
                // Returns the getString result for code128CodeMark as the codec supplies it.
                return SettingsCodec.getString(handle, Code128Command.code128Prefix, Code128Command.code128CodeMark);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.getCode128CodeMark: " + ignored.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getCode128CodeMark: " + e.getMessage());
            }
        }

        /**
         * Sets the CodeMark for reading GS1_128.
         */
        public void setGs1_128CodeMark(String value) {
            try {
                // Writes under gs1_128CodeMark, a different key from code128CodeMark, so each
                // CodeMark is set separately.
                SettingsCodec.setString(handle, Code128Command.code128Prefix, Code128Command.gs1_128CodeMark, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setGS1_128CodeMark: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setGS1_128CodeMark: " + e.getMessage());
            }
        }

        /**
         * Returns the current CodeMark for GS1_128.
         */
        public String getGs1_128CodeMark() {
            try {
                // Reads the gs1_128CodeMark key, matching setGs1_128CodeMark.
                return SettingsCodec.getString(handle, Code128Command.code128Prefix, Code128Command.gs1_128CodeMark);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.getGS1_128CodeMark: " + ignored.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getGS1_128CodeMark: " + e.getMessage());
            }
        }

        /**
         * Options for 'verify_check_digit' These are used by setVerifyCheckDigit.
         */
        public class VerifyCheckDigitOption {
            /**
             * Only 0 and 1 exist here, and setVerifyCheckDigit uses them as its bounds.
             */
            public static final int zero = 0;
            public static final int one = 1;
        }

        /**
         * Sets if the barcode must contain a check digit.
         */
        public void setVerifyCheckDigit(int value) {
            try {
                // The bounds are 0 and 1. A value of 2 lies outside them, so setInt would not run
                // unless validateInt returned normally.
                SettingsCodec.validateInt(value, VerifyCheckDigitOption.zero, VerifyCheckDigitOption.one, "Code128.VerifyCheckDigit");
                SettingsCodec.setInt(handle, Code128Command.code128Prefix, Code128Command.verifyCheckDigit, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setVerifyCheckDigit: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setVerifyCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Returns whether or not a check digit is required in every Code128 barcode.
         */
        public int getVerifyCheckDigit() {
            try {
                // Returns the raw int option rather than a boolean, so callers compare the result
                // against VerifyCheckDigitOption.zero or one.
                return SettingsCodec.getInt(handle, Code128Command.code128Prefix, Code128Command.verifyCheckDigit);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.getCheckDigitVerify: " + ignored.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getCheckDigitVerify: " + e.getMessage());
            }
        }

        /**
         * Sets the UserDefinedSymbologyID for reading 128.
         */
        public void setCode128UserDefinedSymbologyId(String value) {
            try {
                // validateString receives the bounds 0 and 4 plus the label, and runs before the
                // write inside the same try.
                SettingsCodec.validateString(value, 0,4, "Code128.Code128UserDefSymId");
                // The write goes through setUserDefinedString, not setString as the CodeMark
                // setters use, with key code128UserDefSymId.
                SettingsCodec.setUserDefinedString(handle, Code128Command.code128Prefix, Code128Command.code128UserDefSymId,value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setCode128UserDefinedSymbologyId: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setCode128UserDefinedSymbologyId: " +  e.getMessage());
            }
        }

        /**
         * Returns the current UserDefinedSymbologyID for Code128.
         */
        public String getCode128UserDefinedSymbologyId() {
            try {
                // Pairs with setUserDefinedString in the setter: both use getUserDefinedString's
                // counterpart path and the code128UserDefSymId key.
                return SettingsCodec.getUserDefinedString(handle, Code128Command.code128Prefix, Code128Command.code128UserDefSymId);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.getCode128UserDefinedSymbologyId: " + ignored.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getCode128UserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Sets the UserDefinedSymbologyID for reading GS1_128.
         */
        public void setGs1_128UserDefinedSymbologyId(String value) {
            try {
                // Uses the same 0 and 4 bounds as the Code 128 ID setter, but with its own label.
                SettingsCodec.validateString(value, 0,4, "Code128.GS1_128UserDefinedSymbologyId");
                // Written under gs1_128UserDefSymId, so the GS1-128 ID is kept under a separate
                // key from the Code 128 one.
                SettingsCodec.setUserDefinedString(handle, Code128Command.code128Prefix, Code128Command.gs1_128UserDefSymId,value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setGS1_128UserDefinedSymbologyId: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setGS1_128UserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Returns the current UserDefinedSymbologyID for GS1_128.
         */
        public String getGs1_128UserDefinedSymbologyId() {
            try {
                // Reads the gs1_128UserDefSymId key through the user-defined string path, matching
                // the setter.
                return SettingsCodec.getUserDefinedString(handle, Code128Command.code128Prefix, Code128Command.gs1_128UserDefSymId);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.getGS1_128UserDefinedSymbologyId: " + ignored.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getGS1_128UserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Options for unconventional_GS1_with_128 These are used by setUnconventionalGs1_128.
         */
        public class UnconventionalGs1Option {
            /**
             * These two values, 0 and 1, are the bounds setUnconventionalGs1_128 validates
             * against.
             */
            public static final int zero = 0;
            public static final int one = 1;
        }

        /**
         * Sets the decodability of unconventional GS1 128
         */
        public void setUnconventionalGs1_128(int value) {
            try {
                // The bounds are 0 and 1. For example, 1 lies within them and 2 does not.
                SettingsCodec.validateInt(value, UnconventionalGs1Option.zero, UnconventionalGs1Option.one, "Code128.UnconventionalGS1With128");
                SettingsCodec.setInt(handle, Code128Command.code128Prefix, Code128Command.code128Prefix, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setUnconventionalGS1With128: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setUnconventionalGS1With128: " + e.getMessage());
            }
        }

        /**
         * Returns the decodability of unconventional GS1 128.
         */
        public int getUnconventionalGs1_128() {
            try {
                return SettingsCodec.getInt(handle, Code128Command.code128Prefix, Code128Command.code128Prefix);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.getUnconventionalGS1With128: " + ignored.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getUnconventionalGS1With128: " + e.getMessage());
            }
        }

        /**
         * Sets the decodability of GS1_128 identifiers.
         */
        public void setGs1_128Identifier(boolean value) {
            try {
                // A boolean option under its own gs1_128Identifier key, with no validation step.
                SettingsCodec.setBoolean(handle, Code128Command.code128Prefix, Code128Command.gs1_128Identifier, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setGS1_128Identifier: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setGS1_128Identifier: " + e.getMessage());
            }
        }

        /**
         * Returns the decodability of GS1_128 identifiers.
         */
        public boolean isGs1_128Identifier() {
            try {
                // Returns the getBoolean result for gs1_128Identifier unchanged.
                return SettingsCodec.getBoolean(handle, Code128Command.code128Prefix, Code128Command.gs1_128Identifier);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.isGS1_128Identifier: " + ignored.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.isGS1_128Identifier: " + e.getMessage());
            }
        }

        /**
         * Sets the FNC1 conversion string.
         */
        public void setFnc1Conversion(String value) {
            try {
                // The conversion string is passed to setString without any length or null check.
                SettingsCodec.setString(handle, Code128Command.code128Prefix, Code128Command.fnc1Conversion, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setFnc1Conversion: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setFnc1Conversion: " + e.getMessage());
            }
        }

        /**
         * Returns the current FNC1 conversion string.
         */
        public String getFnc1Conversion() {
            try {
                // Returns the stored fnc1Conversion string through getString.
                return SettingsCodec.getString(handle, Code128Command.code128Prefix, Code128Command.fnc1Conversion);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.getFnc1Conversion: " + ignored.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getFnc1Conversion: " + e.getMessage());
            }
        }

        /**
         * Options for ISBT Concatenation Transmit (ISBT): These are used by setIsbtConcatTrans.
         */
        public class IsbtConcatTransOption {
            /**
             * Three values, 0 to 2, which setIsbtConcatTrans uses as its bounds.
             */
            public static final int zero = 0;
            public static final int one = 1;
            public static final int two = 2;
        }

        /**
         * Sets the criteria for transmitting concatenated barcode codes when found.
         */
        public void setIsbtConcatTrans(int value) {
            try {
                // With bounds 0 and 2, a value of 2 is accepted by the range passed to validateInt
                // and 3 is not.
                SettingsCodec.validateInt(value, IsbtConcatTransOption.zero, IsbtConcatTransOption.two, "Code128.IsbtConcat_Trans_");
                SettingsCodec.setInt(handle, Code128Command.code128Prefix, Code128Command.isbtConcatTrans, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setISBTConcatTrans: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setISBTConcatTrans: " + e.getMessage());
            }
        }

        /**
         * Returns the criteria for transmitting concatenated barcode codes.
         */
        public int getIsbtConcatTrans() {
            try {
                // Reads the isbtConcatTrans key with no range check, so the result is the codec's
                // int as is.
                return SettingsCodec.getInt(handle, Code128Command.code128Prefix, Code128Command.isbtConcatTrans);
            }
            catch (RemoteException ex) {
                throw new ScannerException(-10, "Failed on Code128.getISBTConcatTrans: " + ex.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.getISBTConcatTrans: " + e.getMessage());
            }
        }

        /**
         * Sets that the Code128 barcode is GTINCompliant.
         */
        public void setGtinCompliant(boolean value) {
            try {
                // Stored as a boolean under gtinCompliant, with no validation call.
                SettingsCodec.setBoolean(handle, Code128Command.code128Prefix, Code128Command.gtinCompliant, value);
            }
            catch (RemoteException ignored)  {
                throw new ScannerException(-10, "Failed on Code128.setGTINcompliant: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setGTINcompliant: " + e.getMessage());
            }
        }

        /**
         * Returns true if the Code128 barcode is GTINCompliant.
         */
        public boolean isGtinCompliant() {
            try {
                // Reads the gtinCompliant key written by setGtinCompliant.
                return SettingsCodec.getBoolean(handle, Code128Command.code128Prefix, Code128Command.gtinCompliant);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.isGTINcompliant: " + ignored.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.isGTINcompliant: " + e.getMessage());
            }
        }

        /**
         * Sets if Code 128 barcodes with the ISBT data type are concatenated.
         */
        public void setConcatenateIsbtCodes(boolean value) {
            try {
                // This boolean uses its own concatenateIsbtCodes key. It is separate from the
                // three-valued isbtConcatTrans option, and the two are set by different calls.
                SettingsCodec.setBoolean(handle, Code128Command.code128Prefix, Code128Command.concatenateIsbtCodes, value);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.setConcatenateISBTCodes: " + ignored.getMessage());
            }
            catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.setConcatenateISBTCodes: " + e.getMessage());
            }
        }

        /**
         * Returns true if Code 128 barcodes with the ISBT data type are concatenated.
         */
        public boolean isConcatenateIsbtCodes() {
            try {
                // Returns the getBoolean result for concatenateIsbtCodes unchanged.
                return SettingsCodec.getBoolean(handle, Code128Command.code128Prefix, Code128Command.concatenateIsbtCodes);
            }
            catch (RemoteException ignored) {
                throw new ScannerException(-10, "Failed on Code128.isConcatenateISBTCodes: " + ignored.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Code128.isConcatenateISBTCodes: " + e.getMessage());
            }
        }

        /**
         * A private key table. code128Prefix is the second argument of every SettingsCodec call in
         * this class, and another constant here chooses the option. All values are bytes, so each
         * must fit in -128 to 127.
         */
        private class Code128Command {
            public static final byte enable = 0x40;
            public static final byte isbt128 = 0x41;
            public static final byte gs1_128 = 0x42;
            public static final byte code128Prefix = 0x43;
            public static final byte readingRange = 0x47;
            public static final byte code128CodeMark = 0x48;
            public static final byte gs1_128CodeMark = 0x49;
            public static final byte verifyCheckDigit = 0x4C;
            public static final byte readerTolerance = 0x4F;
            public static final byte length1 = 0x50;
            public static final byte length2 = 0x51;
            public static final byte length3 = 0x52;
            public static final byte lengthMode = 0x53;
            public static final byte gs1_128Identifier = 0x58;
            public static final byte fnc1Conversion = 0x59;
            public static final byte isbtConcatTrans = 0x5A;
            public static final byte concatenateIsbtCodes = 0x5B;
            public static final byte gtinCompliant = 0x60;

            /**
             * These two negative values fit in a byte. They are used only by the user-defined
             * symbology ID accessors, through setUserDefinedString and getUserDefinedString.
             */
            public static final byte code128UserDefSymId = -0x40;
            public static final byte gs1_128UserDefSymId = -0x3F;
        }
    }
}
