package barcode.settings;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * Encapsulates setting information and methods for symbologies
 */
public class SymbologySettings {

    /**
     * Every field here is final, so each must be assigned exactly once while a SymbologySettings
     * is being constructed and cannot be replaced afterwards.
     */
    public final AztecSettings barcodeSettings;

    public final ScannerErrorSettings scannerError;

    public final SettingsCodecGroup settingsCodec;
    public final CodabarSettingsGroup codabarSettings;
    public final AztecSettingsGroup aztecSettings;
    public final CodabarSettings codabar;
    public final Code93Settings code11;
    public final MicroQrSymbology microQr;

    /**
     * JapanPost symbology settings, addressed by the symbology code 0x35.
     */
    public class JapanPostSettings {
        /**
         * Each setting is addressed by a pair: the symbology code 0x35 passed in every call below,
         * plus one of these parameter bytes. The same parameter byte names a different setting
         * under another symbology code. Because this is an inner class, only compile-time
         * constants like these may be declared static in it; before Java 16 a static field with a
         * non-constant initializer would not compile.
         */
        private class JapanPostConstants {
            /**
             * This parameter is read and written only through getSymbologyId and setSymbologyId,
             * never through the plain string accessors used for the code mark.
             */
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC0;
            /**
             * Among the classes in this file, only JapanPost and Bpo expose this parameter.
             */
            public static final byte TRANSMIT_CHECK_DIGIT = (byte) 0x54;
            public static final byte CODE_MARK = (byte) 0x48;
            /**
             * This has the same byte as ENABLE in the sibling classes under a different name, so a
             * rename here touches only JapanPost.
             */
            public static final byte ENABLED = (byte) 0x40;
        }

        /**
         * Only the constructor assigns this. Every method passes it to SettingsCodec as the first
         * argument, so all settings read or written by one instance go to the same handle.
         */
        private String handle;

        /**
         * The constructor is package-private and this is an inner class, so instances can only be
         * created by code in barcode.settings that holds an enclosing SymbologySettings.
         */
        JapanPostSettings(final String handle) {
            this.handle = handle;
        }

        /**
         * @return The symbology id. This id is used for identifying the symbology and not the barcode data.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public String getUserDefinedSymbologyId() {
            // Nothing is cached in this class, so each call reaches SettingsCodec again. None of
            // the methods declare a throws clause, so ScannerException must be unchecked and
            // callers are not forced to catch it.
            try {
                return SettingsCodec
                        .getSymbologyId(handle, (byte) 0x35, JapanPostConstants.USER_DEFINED_SYMBOLOGY_ID);

            } catch (final RemoteException e) {
                // Throughout this file RemoteException maps to code -10 and JSONException to -11,
                // so a caller can tell a failed cross-process call from a failed JSON step by the
                // code alone. Only the message of the original exception is carried over.
                throw new ScannerException(-10,
                        "Failed on JapanPost.getUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on JapanPost.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /** This method checks if the check digit will be
         *  transmitted to the host with the rest of the barcode data.
         *
         * @return  true if the check digit is transmitted, false otherwise
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public boolean isTransmitCheckDigit() {
            try {
                // This reads the same symbology and parameter pair that setTransmitCheckDigit
                // writes.
                return SettingsCodec
                        .getBoolean(handle, (byte) 0x35, JapanPostConstants.TRANSMIT_CHECK_DIGIT);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on JapanPost.isTransmitCheckDigit:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on JapanPost.isTransmitCheckDigit: " + e.getMessage());
            }
        }


        /**
         * @return  The sendCodeMark setting.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public String getCodeMark() {
            try {
                // The code mark goes through getString, while the symbology id goes through
                // getSymbologyId, so the two string settings take different paths through the
                // codec even though both are Strings here.
                return SettingsCodec
                        .getString(handle,
                                (byte) 0x35, JapanPostConstants.CODE_MARK);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on JapanPost.getCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on JapanPost.getCodeMark: " +
                        j.getMessage());
            }
        }

        /**
         * <p>
         * Whether this symbology is enabled.
         * </p>
         *
         * @return  true if JapanPost enabled, false otherwise
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public boolean isEnabled() {
            try {
                // This reads the pair (0x35, 0x40), the same pair that setEnable writes.
                return SettingsCodec
                        .getBoolean(handle,
                                (byte) 0x35, JapanPostConstants.ENABLED);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on JapanPost.isEnabled:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on JapanPost.isEnabled: " +
                        j.getMessage());
            }
        }

        /**
         * This method is called to configure check digit transmission.
         * @param enabled  if true transmits
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setTransmitCheckDigit(final boolean enabled) {
            // The write happens at once, with no batching or rollback here. If this throws, the
            // stored value is not restored by this class.
            try {
                SettingsCodec
                        .setBoolean(handle,
                                (byte) 0x35, JapanPostConstants.TRANSMIT_CHECK_DIGIT, enabled);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on " +
                        "JapanPost.setTransmitCheckDigit:" + r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on JapanPost" +
                        ".setTransmitCheckDigit: " + j.getMessage());
            }
        }

        /**
         * @param id
         *            The symbology id. This id is used for identifying the
         *            symbology and not the barcode data. Range: 0...4
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setUserDefinedSymbologyId(final String id) {
            try {
                // The range check runs before the write, so if it throws, no write is attempted
                // for that id. The allowed range is 0 to 4 as stated in the Javadoc. Any exception
                // from the check other than RemoteException or JSONException is not caught here
                // and reaches the caller unwrapped.
                SettingsCodec
                        .checkRange(id, 0, 4, "JapanPost.UserDefinedSymbologyId");
                SettingsCodec
                        .setSymbologyId(handle, (byte) 0x35, JapanPostConstants.USER_DEFINED_SYMBOLOGY_ID, id);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on JapanPost.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on JapanPost.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Sets the code mark.
         * @param sendAimId The code mark to set.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setCodeMark(final String sendAimId) {
            try {
                // The value is passed on exactly as given, with no range or null check, unlike
                // setUserDefinedSymbologyId.
                SettingsCodec
                        .setString(handle, (byte) 0x35, JapanPostConstants.CODE_MARK, sendAimId);

            } catch(final RemoteException r) {
                throw new ScannerException(-10, "Failed on JapanPost.setCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on JapanPost.setCodeMark: " +
                        j.getMessage());
            }
        }
        /**
         * <p>
         * Enables/disables this symbology.
         * </p>
         *
         * @param enabled   Enable/disable barcode detection
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setEnable(final boolean enabled) {
            try {
                // This uses the same symbology and parameter codes as isEnabled.
                SettingsCodec
                        .setBoolean(handle, (byte) 0x35, JapanPostConstants.ENABLED, enabled);
            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on JapanPost.setEnable:" +
                        r.getMessage());
            } catch(final JSONException j) {
                throw new ScannerException(-11, "Failed on JapanPost.setEnable: " +
                        j.getMessage());
            }
        }
    }


    /**
     * IntelligentMail symbology settings, addressed by the symbology code 0x3A.
     */
    public class IntelligentMailSettings {
        /**
         * These are the same parameter bytes as in JapanPost, but every call in this class pairs
         * them with the symbology code 0x3A. No check-digit parameter is exposed for this
         * symbology.
         */
        private class IntelligentMailConstants {
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC0;
            public static final byte CODE_MARK = (byte) 0x48;
            public static final byte ENABLE = (byte) 0x40;
        }

        /**
         * Only the constructor assigns this, and every call passes it on to SettingsCodec
         * unchanged.
         */
        private String handle;

        /**
         * This is reachable only from barcode.settings, through an enclosing SymbologySettings
         * instance.
         */
        IntelligentMailSettings(final String handle) {
            this.handle = handle;
        }

        /**
         * @return The symbology id. This id is used for identifying the symbology and not the barcode data.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public String getUserDefinedSymbologyId() {
            try {
                // The id goes through getSymbologyId rather than getString, matching the setter
                // that validates it against the range 0 to 4.
                return SettingsCodec
                        .getSymbologyId(handle, (byte) 0x3A, IntelligentMailConstants.USER_DEFINED_SYMBOLOGY_ID);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on IntelligentMail.getUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on IntelligentMail.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * @return  The sendCodeMark setting.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public String getCodeMark() {
            try {
                // The code mark is read with getString and carries no range rule, unlike the
                // symbology id.
                return SettingsCodec
                        .getString(handle,
                                (byte) 0x3A, IntelligentMailConstants.CODE_MARK);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on IntelligentMail.getCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on IntelligentMail.getCodeMark: " +
                        j.getMessage());
            }
        }

        /**
         * <p>
         * Whether this symbology is enabled.
         * </p>
         *
         * @return  true if enabled, false otherwise
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public boolean isEnabled() {
            try {
                // This reads the pair (0x3A, 0x40), which setEnable writes.
                return SettingsCodec
                        .getBoolean(handle,
                                (byte) 0x3A, IntelligentMailConstants.ENABLE);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on IntelligentMail.isEnabled:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on IntelligentMail.isEnabled: " +
                        j.getMessage());
            }
        }
        /**
         * @param id
         *            The symbology id. This id is used for identifying the
         *            symbology and not the barcode data. Range: 0...4
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setUserDefinedSymbologyId(final String id) {
            try {
                // The check comes before the write, so an id rejected by the check never reaches
                // setSymbologyId. Exceptions from the check other than the two caught types
                // propagate as they are.
                SettingsCodec
                        .checkRange(id, 0, 4, "IntelligentMail.UserDefinedSymbologyId");
                SettingsCodec
                        .setSymbologyId(handle, (byte) 0x3A, IntelligentMailConstants.USER_DEFINED_SYMBOLOGY_ID, id);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on IntelligentMail.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on IntelligentMail.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }
        /**
         * Sets the code mark.
         *
         * @param sendAimId The code mark to set.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setCodeMark(final String sendAimId) {
            try {
                // Null and empty values reach SettingsCodec unchanged, because this method checks
                // nothing.
                SettingsCodec
                        .setString(handle, (byte) 0x3A, IntelligentMailConstants.CODE_MARK, sendAimId);

            } catch(final RemoteException r) {
                throw new ScannerException(-10, "Failed on IntelligentMail.setCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on IntelligentMail.setCodeMark: " +
                        j.getMessage());
            }
        }

        /**
         * <p>
         * Enables/disables this symbology.
         * </p>
         *
         * @param enabled   Enable/disable barcode detection
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setEnable(final boolean enabled) {
            try {
                // The write goes straight to SettingsCodec. A failure surfaces as ScannerException
                // -10 or -11 with no retry.
                SettingsCodec
                        .setBoolean(handle, (byte) 0x3A, IntelligentMailConstants.ENABLE, enabled);
            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on IntelligentMail.setEnable:" +
                        r.getMessage());
            } catch(final JSONException j) {
                throw new ScannerException(-11, "Failed on IntelligentMail.setEnable: " +
                        j.getMessage());
            }
        }
    }



    /**
     * Infomail symbology settings, addressed by the symbology code 0x39.
     */
    public class InfomailSettings {
        /**
         * These are the shared parameter bytes, paired here with the symbology code 0x39. Changing
         * a value affects only Infomail, because each class keeps its own copy.
         */
        private class InfomailConstants {
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC0;
            public static final byte CODE_MARK = (byte) 0x48;
            public static final byte ENABLE = (byte) 0x40;
        }

        /**
         * Every method sends this handle unchanged with the symbology code 0x39.
         */
        private String handle;

        /**
         * Instances can be created only inside barcode.settings and need an enclosing
         * SymbologySettings.
         */
        InfomailSettings(final String handle) {
            this.handle = handle;
        }

        /**
         * @return The symbology id. This id is used for identifying the symbology and not the barcode data.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public String getUserDefinedSymbologyId() {
            try {
                // Each call is a fresh read through SettingsCodec, and no result is kept in this
                // class.
                return SettingsCodec
                        .getSymbologyId(handle, (byte) 0x39, InfomailConstants.USER_DEFINED_SYMBOLOGY_ID);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on Infomail.getUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on Infomail.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * @return  The sendCodeMark setting.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public String getCodeMark() {
            try {
                // The code mark goes through getString, a different accessor from the one used for
                // the symbology id.
                return SettingsCodec
                        .getString(handle,
                                (byte) 0x39, InfomailConstants.CODE_MARK);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on Infomail.getCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on Infomail.getCodeMark: " +
                        j.getMessage());
            }
        }

        /**
         * <p>
         * Whether this symbology is enabled.
         * </p>
         *
         * @return  true if enabled, false otherwise
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public boolean isEnabled() {
            try {
                // This reads the same pair, (0x39, 0x40), that setEnable writes.
                return SettingsCodec
                        .getBoolean(handle,
                                (byte) 0x39, InfomailConstants.ENABLE);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on Infomail.isEnabled:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on Infomail.isEnabled: " +
                        j.getMessage());
            }
        }
        /**
         * @param id
         *            The symbology id. This id is used for identifying the
         *            symbology and not the barcode data. Range: 0...4
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setUserDefinedSymbologyId(final String id) {
            try {
                // The check runs first, so if it throws, no write is attempted. The range is 0 to
                // 4 as documented above.
                SettingsCodec
                        .checkRange(id, 0, 4, "Infomail.UserDefinedSymbologyId");
                SettingsCodec
                        .setSymbologyId(handle, (byte) 0x39, InfomailConstants.USER_DEFINED_SYMBOLOGY_ID, id);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on Infomail.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on Infomail.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Sets the code mark.
         *
         * @param sendAimId The code mark to set.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setCodeMark(final String sendAimId) {
            try {
                // No validation happens here, and the argument is handed to SettingsCodec as
                // given.
                SettingsCodec
                        .setString(handle, (byte) 0x39, InfomailConstants.CODE_MARK, sendAimId);

            } catch(final RemoteException r) {
                throw new ScannerException(-10, "Failed on Infomail.setCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on Infomail.setCodeMark: " +
                        j.getMessage());
            }
        }

        /**
         * <p>
         * Enables/disables this symbology.
         * </p>
         *
         * @param enabled   Enable/disable barcode detection
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setEnable(final boolean enabled) {
            try {
                // The call writes immediately, and nothing here undoes it if a later step
                // elsewhere fails.
                SettingsCodec
                        .setBoolean(handle, (byte) 0x39, InfomailConstants.ENABLE, enabled);
            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on Infomail.setEnable:" +
                        r.getMessage());
            } catch(final JSONException j) {
                throw new ScannerException(-11, "Failed on Infomail.setEnable: " +
                        j.getMessage());
            }
        }
    }

    /**
     * DutchPost symbology settings, addressed by the symbology code 0x36.
     */
    public class DutchPostSettings {
        /**
         * These are the shared parameter bytes, paired here with the symbology code 0x36. No
         * check-digit parameter is exposed for DutchPost.
         */
        private class DutchPostConstants {
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC0;
            public static final byte CODE_MARK = (byte) 0x48;
            public static final byte ENABLE = (byte) 0x40;
        }

        /**
         * Only the constructor assigns this, and each method passes it on with the symbology code
         * 0x36.
         */
        private String handle;


        /**
         * This is package-private and requires an enclosing SymbologySettings instance, as with
         * the sibling classes.
         */
        DutchPostSettings(final String handle) {
            this.handle = handle;
        }


        /**
         * @return The symbology id. This id is used for identifying the symbology and not the barcode data.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public String getUserDefinedSymbologyId() {
            try {
                // The id is read through getSymbologyId, the counterpart of setSymbologyId used by
                // the setter below.
                return SettingsCodec
                        .getSymbologyId(handle, (byte) 0x36, DutchPostConstants.USER_DEFINED_SYMBOLOGY_ID);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on DutchPost.getUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on DutchPost.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * @return  The sendCodeMark setting.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public String getCodeMark() {
            try {
                // The code mark uses getString, so it follows a separate codec path from the
                // symbology id.
                return SettingsCodec
                        .getString(handle,
                                (byte) 0x36, DutchPostConstants.CODE_MARK);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on DutchPost.getCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on DutchPost.getCodeMark: " +
                        j.getMessage());
            }
        }

        /**
         * <p>
         * Whether this symbology is enabled.
         * </p>
         * @return  true if enabled, false otherwise
         * @throws ScannerException Error was encountered trying to execute this operation.
         */
        public boolean isEnabled() {
            try {
                // This reads the pair (0x36, 0x40), the same pair setEnable writes.
                return SettingsCodec
                        .getBoolean(handle,
                                (byte) 0x36, DutchPostConstants.ENABLE);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on DutchPost.isEnabled:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on DutchPost.isEnabled: " +
                        j.getMessage());
            }
        }

        /**
         * @param id The symbology id. This id is used for identifying the
         * symbology and not the barcode data. Range: 0...4
         * @throws ScannerException Error was encountered trying to execute this operation.
         */
        public void setUserDefinedSymbologyId(final String id) {
            try {
                // Validation comes before the write, so if the check throws, no write is
                // attempted. Exceptions other than RemoteException and JSONException pass through
                // unwrapped.
                SettingsCodec
                        .checkRange(id, 0, 4, "DutchPost.UserDefinedSymbologyId");
                SettingsCodec
                        .setSymbologyId(handle, (byte) 0x36, DutchPostConstants.USER_DEFINED_SYMBOLOGY_ID, id);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on DutchPost.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on DutchPost.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Sets the code mark.
         *
         * @param sendAimId The code mark to set.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setCodeMark(final String sendAimId) {
            try {
                // The value is forwarded with no range or null check.
                SettingsCodec
                        .setString(handle, (byte) 0x36, DutchPostConstants.CODE_MARK, sendAimId);

            } catch(final RemoteException r) {
                throw new ScannerException(-10, "Failed on DutchPost.setCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on DutchPost.setCodeMark: " +
                        j.getMessage());
            }
        }

        /**
         * @param enabled Enables/disables this symbology.
         * @throws ScannerException Error was encountered trying to execute this operation.
         */
        public void setEnable(final boolean enabled) {
            try {
                // This is an immediate write with no batching. Failures become ScannerException
                // -10 or -11.
                SettingsCodec
                        .setBoolean(handle, (byte) 0x36, DutchPostConstants.ENABLE, enabled);
            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on DutchPost.setEnable:" +
                        r.getMessage());
            } catch(final JSONException j) {
                throw new ScannerException(-11, "Failed on DutchPost.setEnable: " +
                        j.getMessage());
            }
        }
    }


    /**
     * CanadaPost symbology settings, addressed by the symbology code 0x33.
     */
    public class CanadaPostSettings {
        /**
         * These are the shared parameter bytes, paired here with the symbology code 0x33. No
         * check-digit parameter is exposed for CanadaPost.
         */
        private class CanadaPostConstants {
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC0;
            public static final byte CODE_MARK = (byte) 0x48;
            public static final byte ENABLE = (byte) 0x40;
        }
        /**
         * Only the constructor assigns this, and every call sends it with the symbology code 0x33.
         */
        private String handle;


        /**
         * Instances are created only within barcode.settings, through an enclosing
         * SymbologySettings.
         */
        CanadaPostSettings(final String handle) {
            this.handle = handle;
        }


        /**
         * @return The symbology id. This id is used for identifying the symbology and not the barcode data.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public String getUserDefinedSymbologyId() {
            try {
                // This reads through SettingsCodec on every call, and nothing is cached.
                return SettingsCodec
                        .getSymbologyId(handle, (byte) 0x33, CanadaPostConstants.USER_DEFINED_SYMBOLOGY_ID);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on CanadaPost.getUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on CanadaPost.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * @return  The sendCodeMark setting.
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public String getCodeMark() {
            try {
                // The code mark uses getString, unlike the symbology id, which uses
                // getSymbologyId.
                return SettingsCodec
                        .getString(handle,
                                (byte) 0x33, CanadaPostConstants.CODE_MARK);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on CanadaPost.getCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on CanadaPost.getCodeMark: " +
                        j.getMessage());
            }
        }

        /**
         * <p>
         * Whether this symbology is enabled.
         * </p>
         * @return  true if enabled, false otherwise
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public boolean isEnabled() {
            try {
                // This reads the pair (0x33, 0x40), which setEnable writes.
                return SettingsCodec
                        .getBoolean(handle,
                                (byte) 0x33, CanadaPostConstants.ENABLE);
            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on CanadaPost.isEnabled:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on CanadaPost.isEnabled: " +
                        j.getMessage());
            }
        }
        /**
         * @param id The symbology id. This id is used for identifying the symbology and not the barcode data. Range: 0...4
         * @throws ScannerException Error was encountered trying to execute this operation.
         */
        public void setUserDefinedSymbologyId(final String id) {
            try {
                // The check precedes the write, so if the check throws, setSymbologyId is never
                // reached. The range is 0 to 4 inclusive, as documented.
                SettingsCodec
                        .checkRange(id, 0, 4, "CanadaPost.UserDefinedSymbologyId");
                SettingsCodec
                        .setSymbologyId(handle, (byte) 0x33, CanadaPostConstants.USER_DEFINED_SYMBOLOGY_ID, id);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on CanadaPost.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on CanadaPost.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * Sets the code mark.
         *
         * @param sendAimId The code mark to set.
         * @throws ScannerException Error was encountered trying to execute this operation.
         */
        public void setCodeMark(final String sendAimId) {
            try {
                // The argument is forwarded unchanged, including null or empty values.
                SettingsCodec
                        .setString(handle, (byte) 0x33, CanadaPostConstants.CODE_MARK, sendAimId);

            } catch(final RemoteException r) {
                throw new ScannerException(-10, "Failed on CanadaPost.setCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on CanadaPost.setCodeMark: " +
                        j.getMessage());
            }
        }

        /**
         * <p>
         * Enables/disables this symbology.
         * </p>
         *
         * @param enabled   Enable/disable barcode detection
         * @throws ScannerException
         *             Error was encountered trying to execute this operation.
         */
        public void setEnable(final boolean enabled) {
            try {
                // The write takes effect through SettingsCodec immediately, and this class does no
                // retry.
                SettingsCodec
                        .setBoolean(handle, (byte) 0x33, CanadaPostConstants.ENABLE, enabled);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on CanadaPost.setEnable:" +
                        r.getMessage());
            } catch(final JSONException j) {
                throw new ScannerException(-11, "Failed on CanadaPost.setEnable: " +
                        j.getMessage());
            }
        }
    }


    /**
     * Bpo symbology settings, addressed by the symbology code 0x32.
     */

    public class BpoSettings {
        /**
         * Every call in this class pairs these bytes with the symbology code 0x32. Like JapanPost,
         * Bpo also exposes the check-digit parameter 0x54.
         */
        private class BpoConstants {
            public static final byte USER_DEFINED_SYMBOLOGY_ID = (byte) 0xC0;
            public static final byte TRANSMIT_CHECK_DIGIT = (byte) 0x54;
            public static final byte CODE_MARK = (byte) 0x48;
            public static final byte ENABLE = (byte) 0x40;
        }

        /**
         * Only the constructor assigns this, and it is passed unchanged to every SettingsCodec
         * call.
         */
        private String handle;


        /**
         * This is package-private and needs an enclosing SymbologySettings, like the other
         * settings classes in this file.
         */
        BpoSettings(final String handle) {
            this.handle = handle;
        }

        /**
         * @return The symbology id. This id is used for identifying the symbology and not the barcode data.
         * @throws ScannerException Error was encountered trying to execute this operation.
         */
        public String getUserDefinedSymbologyId() {
            try {
                // The id is read through getSymbologyId, matching setUserDefinedSymbologyId.
                return SettingsCodec
                        .getSymbologyId(handle, (byte) 0x32, BpoConstants.USER_DEFINED_SYMBOLOGY_ID);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on Bpo.getUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on Bpo.getUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /** This method checks if the check digit will be
         *  transmitted to the host with the rest of the barcode data.
         *
         * @return  true if the check digit is transmitted, false otherwise
         * @throws ScannerException Error was encountered trying to execute this operation.
         */

        public boolean isTransmitCheckDigit() {
            try {
                // This reads the same pair, (0x32, 0x54), that setTransmitCheckDigit writes.
                return SettingsCodec
                        .getBoolean(handle, (byte) 0x32, BpoConstants.TRANSMIT_CHECK_DIGIT);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on Bpo.isTransmitCheckDigit:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on Bpo.isTransmitCheckDigit: " + e.getMessage());
            }
        }


        /**
         * @return  The sendCodeMark setting.
         * @throws ScannerException Error was encountered trying to execute this operation.
         */

        public String getCodeMark() {
            try {
                // The code mark is read with getString and has no range rule.
                return SettingsCodec
                        .getString(handle,
                                (byte) 0x32, BpoConstants.CODE_MARK);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on Bpo.getCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on Bpo.getCodeMark: " +
                        j.getMessage());
            }
        }

        /**
         * <p>
         * Whether this symbology is enabled.
         * </p>
         * @return  true if enabled, false otherwise
         * @throws ScannerException Error was encountered trying to execute this operation.
         */

        public boolean isEnabled() {
            try {
                // This reads the pair (0x32, 0x40), the same pair setEnable writes.
                return SettingsCodec
                        .getBoolean(handle,
                                (byte) 0x32, BpoConstants.ENABLE);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on Bpo.isEnabled:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on Bpo.isEnabled: " +
                        j.getMessage());
            }
        }

        /**
         * @param id The symbology id. This id is used for identifying the
         * symbology and not the barcode data. Range: 0...4
         * @throws ScannerException Error was encountered trying to execute this operation.
         */

        public void setUserDefinedSymbologyId(final String id) {
            try {
                // The range check runs before the write, so if it throws, no write is attempted.
                // The range is 0 to 4. Exceptions from the check other than the two caught types
                // propagate unwrapped.
                SettingsCodec
                        .checkRange(id, 0, 4, "Bpo.UserDefinedSymbologyId");
                SettingsCodec
                        .setSymbologyId(handle, (byte) 0x32, BpoConstants.USER_DEFINED_SYMBOLOGY_ID, id);

            } catch (final RemoteException e) {
                throw new ScannerException(-10,
                        "Failed on Bpo.setUserDefinedSymbologyId:" + e.getMessage());
            } catch (final JSONException e) {
                throw new ScannerException(-11,
                        "Failed on Bpo.setUserDefinedSymbologyId: " + e.getMessage());
            }
        }

        /**
         * @param transmitCheckDigit if true transmits
         *
         * @throws ScannerException Error was encountered trying to execute this operation.
         */

        public void setTransmitCheckDigit(final boolean transmitCheckDigit) {
            try {
                // This writes the same pair that isTransmitCheckDigit reads. Nothing here restores
                // the earlier value if the call throws.
                SettingsCodec
                        .setBoolean(handle,
                                (byte) 0x32, BpoConstants.TRANSMIT_CHECK_DIGIT, transmitCheckDigit);

            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on " +
                        "Bpo.setTransmitCheckDigit:" + r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on Bpo" +
                        ".setTransmitCheckDigit: " + j.getMessage());
            }
        }

        /**
         * Sets the code mark.
         *
         * @param sendAimId The code mark to set.
         * @throws ScannerException Error was encountered trying to execute this operation.
         */
        public void setCodeMark(final String sendAimId) {
            try {
                // The value is forwarded without validation, unlike the symbology id.
                SettingsCodec
                        .setString(handle, (byte) 0x32, BpoConstants.CODE_MARK, sendAimId);

            } catch(final RemoteException r) {
                throw new ScannerException(-10, "Failed on Bpo.setCodeMark:" +
                        r.getMessage());
            } catch (final JSONException j) {
                throw new ScannerException(-11, "Failed on Bpo.setCodeMark: " +
                        j.getMessage());
            }
        }

        /**
         * <p>
         * Enables/disables this symbology.
         * </p>
         *
         * @param enabled   Enable/disable barcode detection
         * @throws ScannerException Error was encountered trying to execute this operation.
         */

        public void setEnable(final boolean enabled) {
            try {
                // This is an immediate write with no batching or retry. A failure surfaces as
                // ScannerException -10 or -11.
                SettingsCodec
                        .setBoolean(handle, (byte) 0x32, BpoConstants.ENABLE, enabled);
            } catch (final RemoteException r) {
                throw new ScannerException(-10, "Failed on Bpo.setEnable:" +
                        r.getMessage());
            } catch(final JSONException j) {
                throw new ScannerException(-11, "Failed on Bpo.setEnable: " +
                        j.getMessage());
            }
        }
    }


}
