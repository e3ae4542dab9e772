/*
 * Exposes scanner symbology settings as typed getters and setters, each of which passes a target
 * string, a one-byte group code and a one-byte key to static SettingsCodec calls. Each settings
 * class stores its target when constructed and uses one fixed group byte for all its members,
 * taking keys from its private Keys class, so a setting is addressed by target, group and key
 * together. Setters that carry limits call a SettingsCodec range or length check before the write.
 * RemoteException and JSONException from the codec are rethrown as ScannerException with codes -10
 * and -11, so callers handle one exception type that needs no throws clause.
 */
package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * Holds one settings group object per symbology. The nested groups are non-static inner classes
 * with package-private constructors, so each one can only be created from code in barcode.settings
 * that has an enclosing SymbologySettings instance.
 */
public class SymbologySettings {
    // Per-symbology settings groups
    public final FirstSymbologySettings firstSymbology;
    public final SecondSymbologySettings secondSymbology;
    public final ThirdSymbologySettings thirdSymbology;
    public final FourthSymbologySettings fourthSymbology;
    public final FifthSymbologySettings fifthSymbology;
    public final SixthSymbologySettings sixthSymbology;
    public final SeventhSymbologySettings seventhSymbology;
    public final EighthSymbologySettings eighthSymbology;
    public final NinthSymbologySettings ninthSymbology;
    public final TenthSymbologySettings tenthSymbology;
    public final EleventhSymbologySettings eleventhSymbology;
    public final TwelfthSymbologySettings twelfthSymbology;
    public final ThirteenthSymbologySettings thirteenthSymbology;
    public final FourteenthSymbologySettings fourteenthSymbology;
    public final FifteenthSymbologySettings fifteenthSymbology;
    /**
     * Group for Plessey, whose class below reads and writes under group byte 71.
     */
    public final PlesseySettings plessey;
    /**
     * Group for QR Code, whose class below reads and writes under group byte 85.
     */
    public final QrCodeSettings qrCode;

    /**
     * Settings for GS1 DataBar Expanded, all read and written under group byte 79. Its key values
     * differ from those of the Omni-Directional class, which uses the same group byte, so the two
     * do not overwrite each other.
     */
    public class Gs1DataBarExpandedSettings {
        /**
         * Set only by the constructor and passed unchanged as the first argument of every codec
         * call in this class.
         */
        private String target;

        /**
         * Stores the target without checking it, so a null or wrong target only shows up when a
         * getter or setter reaches the codec.
         */
        Gs1DataBarExpandedSettings(String target) {
            this.target = target;
        }

        /**
         * Returns whatever SettingsCodec.getBoolean reads for the enable key. No value is cached,
         * so each call goes back to the codec and can fail with ScannerException.
         */
        public boolean isEnabled() {
            try {
                return SettingsCodec.getBoolean(target, (byte) 79, Gs1DataBarExpandedKeys.ENABLE_CODE);
            } catch (RemoteException e) {
                // Code -10 marks failures reported as RemoteException, which is what Android
                // binder calls throw when the remote side fails or goes away.
                throw new ScannerException(-10, "Failed on Gs1DataBarExpanded.isEnabled:" + e.getMessage());
            } catch (JSONException e) {
                // Code -11 marks JSONException, kept apart from -10 so a caller can tell a remote
                // call failure from a payload that could not be built or parsed.
                throw new ScannerException(-11, "Failed on Gs1DataBarExpanded.isEnabled: " + e.getMessage());
            }
        }

        /**
         * Writes the flag through SettingsCodec.setBoolean with no check first, since a boolean
         * has no range to check.
         */
        public void setEnable(boolean enable) {
            try {
                SettingsCodec.setBoolean(target, (byte) 79, Gs1DataBarExpandedKeys.ENABLE_CODE, enable);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Gs1DataBarExpanded.setEnable:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Gs1DataBarExpanded.setEnable: " + e.getMessage());
            }
        }

        /**
         * Reads the code mark string for this group. The value is passed back exactly as the codec
         * returns it.
         */
        public String getCodeMark() {
            try {
                return SettingsCodec.getString(target, (byte) 79, Gs1DataBarExpandedKeys.CODE_MARK_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Gs1DataBarExpanded.getCodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Gs1DataBarExpanded.getCodeMark: " + e.getMessage());
            }
        }

        /**
         * Passes codeMark to the codec without a length or null check, unlike
         * setUserDefinedSymbologyId, so any bounds on it are left to SettingsCodec.
         */
        public void setCodeMark(String codeMark) {
            try {
                SettingsCodec.setString(target, (byte) 79, Gs1DataBarExpandedKeys.CODE_MARK_CODE, codeMark);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Gs1DataBarExpanded.setCodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Gs1DataBarExpanded.setCodeMark: " + e.getMessage());
            }
        }

        /**
         * Uses getUserDefinedString rather than getString, so the user ID goes through a separate
         * codec path from the code mark even though both are strings.
         */
        public String getUserDefinedSymbologyId() {
            try {
                return SettingsCodec.getUserDefinedString(target, (byte) 79, Gs1DataBarExpandedKeys.USER_ID_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Gs1DataBarExpanded.getUserDefinedSymbologyId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Gs1DataBarExpanded.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        public void setUserDefinedSymbologyId(String userId) {
            try {
                // The length check runs first, so the write on the next line is reached only if
                // the check returns normally. Any exception it throws other than RemoteException
                // or JSONException is not caught here and reaches the caller unchanged.
                SettingsCodec.checkStringLength(userId, 0, 4, "Gs1DataBarExpanded.UserDefinedSymbologyId");
                SettingsCodec.setUserDefinedString(target, (byte) 79, Gs1DataBarExpandedKeys.USER_ID_CODE, userId);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Gs1DataBarExpanded.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Gs1DataBarExpanded.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Key bytes used within group 79. They are compile-time constants, which is why an inner
         * class may declare them static.
         */
        private class Gs1DataBarExpandedKeys {
            public static final byte ENABLE_CODE = 66;
            public static final byte CODE_MARK_CODE = 74;
            /**
             * Negative because the constant is declared as a signed Java byte. It is passed to the
             * codec as is, like the other keys.
             */
            public static final byte USER_ID_CODE = -62;
        }

    }

    /**
     * Settings for GS1 DataBar Omni-Directional, also under group byte 79. The enable, code mark
     * and user ID keys are 64, 72 and -64 here, against 66, 74 and -62 for Expanded, so each pair
     * of settings stays separate.
     */
    public class Gs1DataBarOmniDirectionalSettings {
        private String target;

        Gs1DataBarOmniDirectionalSettings(String target) {
            this.target = target;
        }

        /**
         * Same read path as the Expanded class, differing only in the key taken from
         * Gs1DataBarOmniDirectionalKeys.
         */
        public boolean isEnabled() {
            try {
                return SettingsCodec.getBoolean(target, (byte) 79, Gs1DataBarOmniDirectionalKeys.ENABLE_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Gs1DataBarOmniDirectional.isEnabled:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Gs1DataBarOmniDirectional.isEnabled: " + e.getMessage());
            }
        }

        public void setEnable(boolean enable) {
            try {
                SettingsCodec.setBoolean(target, (byte) 79, Gs1DataBarOmniDirectionalKeys.ENABLE_CODE, enable);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Gs1DataBarOmniDirectional.setEnable:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Gs1DataBarOmniDirectional.setEnable: " + e.getMessage());
            }
        }

        public String getCodeMark() {
            try {
                return SettingsCodec.getString(target, (byte) 79, Gs1DataBarOmniDirectionalKeys.CODE_MARK_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Gs1DataBarOmniDirectional.getCodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Gs1DataBarOmniDirectional.getCodeMark: " + e.getMessage());
            }
        }

        public void setCodeMark(String codeMark) {
            try {
                SettingsCodec.setString(target, (byte) 79, Gs1DataBarOmniDirectionalKeys.CODE_MARK_CODE, codeMark);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Gs1DataBarOmniDirectional.setCodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Gs1DataBarOmniDirectional.setCodeMark: " + e.getMessage());
            }
        }

        public String getUserDefinedSymbologyId() {
            try {
                return SettingsCodec.getUserDefinedString(target, (byte) 79, Gs1DataBarOmniDirectionalKeys.USER_ID_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Gs1DataBarOmniDirectional.getUserDefinedSymbologyId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Gs1DataBarOmniDirectional.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        public void setUserDefinedSymbologyId(String userId) {
            try {
                // Bounds 0 and 4 match every other user ID setter in this file. Only the label
                // string passed for messages differs.
                SettingsCodec.checkStringLength(userId, 0, 4, "Gs1DataBarOmniDirectional.setUserDefinedSymbologyId");
                SettingsCodec.setUserDefinedString(target, (byte) 79, Gs1DataBarOmniDirectionalKeys.USER_ID_CODE, userId);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Gs1DataBarOmniDirectional.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Gs1DataBarOmniDirectional.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * These values also appear in QrCodeKeys and PlesseyKeys. They do not collide because
         * those classes send a different group byte with them.
         */
        private class Gs1DataBarOmniDirectionalKeys {
            public static final byte ENABLE_CODE = 64;
            public static final byte CODE_MARK_CODE = 72;
            public static final byte USER_ID_CODE = -64;
        }

    }

    /**
     * Settings for QR Code, all under group byte 85. Besides enable, code mark and user ID, it
     * covers reverse video and structured append.
     */
    public class QrCodeSettings {
        private String target;

        QrCodeSettings(String target) {
            this.target = target;
        }

        /**
         * Allowed values for setReverseVideo. They span 0 to 2, the same bounds setReverseVideo
         * checks, so any of these constants passes the check.
         */
        public class ReverseVideoValues {
            public static final int REVERSE_VIDEO_OFF = 0;
            public static final int REVERSE_VIDEO_ON = 1;
            public static final int REVERSE_VIDEO_AUTO = 2;
        }

        /**
         * Reads the enable key 64 within group 85. The same key under group 79 is the
         * Omni-Directional setting.
         */
        public boolean isEnabled() {
            try {
                return SettingsCodec.getBoolean(target, (byte) 85, QrCodeKeys.ENABLE_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.isEnabled:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.isEnabled: " + e.getMessage());
            }
        }

        public void setEnable(boolean enable) {
            try {
                SettingsCodec.setBoolean(target, (byte) 85, QrCodeKeys.ENABLE_CODE, enable);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.setEnable:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.setEnable: " + e.getMessage());
            }
        }

        /**
         * Returns the raw int from the codec without a range check, so a stored value outside
         * ReverseVideoValues would be passed back as is.
         */
        public int getReverseVideo() {
            try {
                return SettingsCodec.getInt(target, (byte) 85, QrCodeKeys.REVERSE_VIDEO_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.getReverseVideo:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.getReverseVideo: " + e.getMessage());
            }
        }

        /**
         * For example, setReverseVideo(REVERSE_VIDEO_AUTO) passes 2, which lies within 0 to 2, so
         * the value is written. A call with 3 goes to checkIntRange with bounds 0 and 2 before any
         * write is attempted.
         */
        public void setReverseVideo(int reverseVideo) {
            try {
                // The check comes before setInt, so any value it rejects is never sent to the
                // codec.
                SettingsCodec.checkIntRange(reverseVideo, 0, 2, "QrCode.ReverseVideo");
                SettingsCodec.setInt(target, (byte) 85, QrCodeKeys.REVERSE_VIDEO_CODE, reverseVideo);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.setReverseVideo:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.setReverseVideo: " + e.getMessage());
            }
        }

        /**
         * Reads the structured append flag from key 69.
         */
        public boolean isStructuredAppend() {
            try {
                return SettingsCodec.getBoolean(target, (byte) 85, QrCodeKeys.STRUCTURED_APPEND_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.isStructuredAppend:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.isStructuredAppend: " + e.getMessage());
            }
        }

        /**
         * Writes only key 69. The header transmission flag under key 70 is a separate setting and
         * is not changed by this call.
         */
        public void setStructuredAppend(boolean structuredAppend) {
            try {
                SettingsCodec.setBoolean(target, (byte) 85, QrCodeKeys.STRUCTURED_APPEND_CODE, structuredAppend);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.setStructuredAppend:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.setStructuredAppend: " + e.getMessage());
            }
        }

        /**
         * Reads key 70. This is stored apart from isStructuredAppend, so the two flags can be read
         * and set independently.
         */
        public boolean isStructuredAppendHeaderTransmission() {
            try {
                return SettingsCodec.getBoolean(target, (byte) 85, QrCodeKeys.STRUCTURED_APPEND_HEADER_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.isStructuredAppendHeaderTransmission:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.isStructuredAppendHeaderTransmission: " + e.getMessage());
            }
        }

        public void setStructuredAppendHeaderTransmission(boolean structuredAppendHeaderTransmission) {
            try {
                SettingsCodec.setBoolean(target, (byte) 85, QrCodeKeys.STRUCTURED_APPEND_HEADER_CODE, structuredAppendHeaderTransmission);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.setStructuredAppendHeaderTransmission:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.setStructuredAppendHeaderTransmission: " + e.getMessage());
            }
        }

        /**
         * Same code mark read as in the other groups, here with key 72 under group 85.
         */
        public String getCodeMark() {
            try {
                return SettingsCodec.getString(target, (byte) 85, QrCodeKeys.CODE_MARK_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.getCodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.getCodeMark: " + e.getMessage());
            }
        }

        public void setCodeMark(String codeMark) {
            try {
                SettingsCodec.setString(target, (byte) 85, QrCodeKeys.CODE_MARK_CODE, codeMark);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.setCodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.setCodeMark: " + e.getMessage());
            }
        }

        /**
         * Reads the user ID from key -64 through the user-defined string path of the codec.
         */
        public String getUserDefinedSymbologyId() {
            try {
                return SettingsCodec.getUserDefinedString(target, (byte) 85, QrCodeKeys.USER_ID_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.getUserDefinedSymbologyId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Checks length bounds 0 to 4 with the QrCode label, then writes to key -64 under group
         * 85.
         */
        public void setUserDefinedSymbologyId(String userId) {
            try {
                SettingsCodec.checkStringLength(userId, 0, 4, "QrCode.UserDefinedSymbologyId");
                SettingsCodec.setUserDefinedString(target, (byte) 85, QrCodeKeys.USER_ID_CODE, userId);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on QrCode.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on QrCode.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Key bytes within group 85. Every setting of the QR Code class takes its key from here.
         */
        private class QrCodeKeys {
            public static final byte ENABLE_CODE = 64;
            public static final byte REVERSE_VIDEO_CODE = 66;
            public static final byte STRUCTURED_APPEND_CODE = 69;
            public static final byte STRUCTURED_APPEND_HEADER_CODE = 70;
            public static final byte CODE_MARK_CODE = 72;
            public static final byte USER_ID_CODE = -64;
        }

    }

    /**
     * Settings for Plessey under group byte 71. It adds a check digit flag, a length mode, three
     * length values and an unconventional stop flag to the common enable, code mark and user ID
     * settings.
     */
    public class PlesseySettings {
        private String target;

        PlesseySettings(String target) {
            this.target = target;
        }

        /**
         * Allowed values for setLengthMode, 0 to 2, which match the bounds setLengthMode checks.
         */
        public class LengthModeValues {
            public static final int LENGTH_MODE_0 = 0;
            public static final int LENGTH_MODE_1 = 1;
            public static final int LENGTH_MODE_2 = 2;
        }

        /**
         * Reads key 64 under group 71. The group byte is what keeps this separate from the QR Code
         * and Omni-Directional enable settings, which use the same key.
         */
        public boolean isEnabled() {
            try {
                return SettingsCodec.getBoolean(target, (byte) 71, PlesseyKeys.ENABLE_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.isEnabled:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.isEnabled: " + e.getMessage());
            }
        }

        public void setEnable(boolean enable) {
            try {
                SettingsCodec.setBoolean(target, (byte) 71, PlesseyKeys.ENABLE_CODE, enable);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.setEnable:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.setEnable: " + e.getMessage());
            }
        }

        /**
         * Reads the check digit flag from key 84.
         */
        public boolean isTransmitCheckDigit() {
            try {
                return SettingsCodec.getBoolean(target, (byte) 71, PlesseyKeys.TRANSMIT_CHECK_DIGIT_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.isTransmitCheckDigit:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.isTransmitCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Writes key 84 with no precondition. The stored flag is independent of the enable
         * setting.
         */
        public void setTransmitCheckDigit(boolean transmitCheckDigit) {
            try {
                SettingsCodec.setBoolean(target, (byte) 71, PlesseyKeys.TRANSMIT_CHECK_DIGIT_CODE, transmitCheckDigit);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.setTransmitCheckDigit:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.setTransmitCheckDigit: " + e.getMessage());
            }
        }

        /**
         * Returns the stored mode as the codec reports it. Only setLengthMode limits the range.
         */
        public int getLengthMode() {
            try {
                return SettingsCodec.getInt(target, (byte) 71, PlesseyKeys.LENGTH_MODE_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.getLengthMode:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.getLengthMode: " + e.getMessage());
            }
        }

        /**
         * The mode selects among LengthModeValues. The lengths themselves are kept under separate
         * keys, 80 to 82, and are set by their own setters.
         */
        public void setLengthMode(int lengthMode) {
            try {
                // Rejects values outside 0 to 2 before setInt runs. For example, LENGTH_MODE_2
                // passes 2 and is written, while -1 is stopped here.
                SettingsCodec.checkIntRange(lengthMode, 0, 2, "Plessey.LengthMode");
                SettingsCodec.setInt(target, (byte) 71, PlesseyKeys.LENGTH_MODE_CODE, lengthMode);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.setLengthMode:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.setLengthMode: " + e.getMessage());
            }
        }

        /**
         * Reads Length1 from key 80 as a plain int with no bounds applied on read.
         */
        public int getLength1() {
            try {
                return SettingsCodec.getInt(target, (byte) 71, PlesseyKeys.LENGTH1_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.getLength1:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.getLength1: " + e.getMessage());
            }
        }

        /**
         * Length1 is limited to 0 to 255, the range of one unsigned byte. For example, 20 is
         * written, while 256 goes to the check with bounds 0 and 255 before any write.
         */
        public void setLength1(int length1) {
            try {
                // Runs before the write, so a value that fails the check never reaches the codec.
                SettingsCodec.checkIntRange(length1, 0, 255, "Plessey.Length1");
                SettingsCodec.setInt(target, (byte) 71, PlesseyKeys.LENGTH1_CODE, length1);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.setLength1:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.setLength1: " + e.getMessage());
            }
        }

        /**
         * Reads Length2 from key 81, with the same read path as getLength1.
         */
        public int getLength2() {
            try {
                return SettingsCodec.getInt(target, (byte) 71, PlesseyKeys.LENGTH2_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.getLength2:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.getLength2: " + e.getMessage());
            }
        }

        /**
         * Same 0 to 255 check as setLength1, applied to key 81. The setters do not compare the
         * three lengths with each other, so their order is not enforced here.
         */
        public void setLength2(int length2) {
            try {
                SettingsCodec.checkIntRange(length2, 0, 255, "Plessey.Length2");
                SettingsCodec.setInt(target, (byte) 71, PlesseyKeys.LENGTH2_CODE, length2);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.setLength2:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.setLength2: " + e.getMessage());
            }
        }

        /**
         * Reads Length3 from key 82.
         */
        public int getLength3() {
            try {
                return SettingsCodec.getInt(target, (byte) 71, PlesseyKeys.LENGTH3_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.getLength3:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.getLength3: " + e.getMessage());
            }
        }

        /**
         * Same 0 to 255 check, applied to key 82 before setInt.
         */
        public void setLength3(int length3) {
            try {
                SettingsCodec.checkIntRange(length3, 0, 255, "Plessey.Length3");
                SettingsCodec.setInt(target, (byte) 71, PlesseyKeys.LENGTH3_CODE, length3);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.setLength3:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.setLength3: " + e.getMessage());
            }
        }

        /**
         * Reads the unconventional stop flag from key 67.
         */
        public boolean isUnconventionalStop() {
            try {
                return SettingsCodec.getBoolean(target, (byte) 71, PlesseyKeys.UNCONVENTIONAL_STOP_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.isUnconventionalStop:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.isUnconventionalStop: " + e.getMessage());
            }
        }

        /**
         * Writes key 67 on its own. Nothing else in this class reads or changes it.
         */
        public void setUnconventionalStop(boolean unconventionalStop) {
            try {
                SettingsCodec.setBoolean(target, (byte) 71, PlesseyKeys.UNCONVENTIONAL_STOP_CODE, unconventionalStop);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.setUnconventionalStop:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.setUnconventionalStop: " + e.getMessage());
            }
        }

        /**
         * Reads the code mark from key 72 under group 71.
         */
        public String getCodeMark() {
            try {
                return SettingsCodec.getString(target, (byte) 71, PlesseyKeys.CODE_MARK_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.getCodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.getCodeMark: " + e.getMessage());
            }
        }

        /**
         * Like the other setCodeMark methods, it performs no length check before the write.
         */
        public void setCodeMark(String codeMark) {
            try {
                SettingsCodec.setString(target, (byte) 71, PlesseyKeys.CODE_MARK_CODE, codeMark);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.setCodeMark:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.setCodeMark: " + e.getMessage());
            }
        }

        /**
         * Reads the user ID from key -64 under group 71.
         */
        public String getUserDefinedSymbologyId() {
            try {
                return SettingsCodec.getUserDefinedString(target, (byte) 71, PlesseyKeys.USER_ID_CODE);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.getUserDefinedSymbologyId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Checks length bounds 0 to 4, then writes to key -64 under group 71. A rejected ID leaves
         * the stored value as it was.
         */
        public void setUserDefinedSymbologyId(String userId) {
            try {
                SettingsCodec.checkStringLength(userId, 0, 4, "Plessey.setUserDefinedSymbologyId");
                SettingsCodec.setUserDefinedString(target, (byte) 71, PlesseyKeys.USER_ID_CODE, userId);
            } catch (RemoteException e) {
                throw new ScannerException(-10, "Failed on Plessey.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (JSONException e) {
                throw new ScannerException(-11, "Failed on Plessey.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Key bytes within group 71. Lengths 1 to 3 and the length mode sit at consecutive keys,
         * 80 to 83.
         */
        private class PlesseyKeys {
            public static final byte ENABLE_CODE = 64;
            public static final byte UNCONVENTIONAL_STOP_CODE = 67;
            public static final byte CODE_MARK_CODE = 72;
            public static final byte LENGTH1_CODE = 80;
            public static final byte LENGTH2_CODE = 81;
            public static final byte LENGTH3_CODE = 82;
            public static final byte LENGTH_MODE_CODE = 83;
            public static final byte TRANSMIT_CHECK_DIGIT_CODE = 84;
            public static final byte USER_ID_CODE = -64;
        }

    }
}
