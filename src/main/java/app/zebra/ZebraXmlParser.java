/*
 * Reads MX XML from streams and assets, and scans MX response XML with a pull parser. A scan
 * visits each start tag once and concatenates what it finds. In value mode it collects the value
 * attributes of parm tags; in error mode it collects formatted parm-error and characteristic-error
 * entries. parseResponse returns the values or throws with the errors; validateResponse throws
 * when any error entry exists. isNotMxmfError tells callers whether a failure message is something
 * other than the framework's two known not-ready texts.
 */
package app.zebra;

import app.util2.LineReader;
import app.util2.StreamOpener;
import app.util2.StreamUtils;

import device.control.ResetException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.inject.Inject;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ZebraXmlParser {

    private static final String CHARACTERISTIC_ERROR_TAG = "characteristic-error";
    private static final String PARM_ERROR_TAG = "parm-error";
    private static final String PARM_TAG = "parm";
    private static final String VALUE_ATTR = "value";
    private static final String TYPE_ATTR = "type";

    private static final String DESC_ATTR = "desc";

    private static final String INSTALL_ERROR_DESC = "error in installing apk";
    private static final int BUILDER_CAPACITY = 100;
    private final StreamOpener assetReader;

    @Inject
    public ZebraXmlParser(StreamOpener assetReader) {
        this.assetReader = assetReader;
    }

    /**
     * In error mode both error tags match; in value mode only parm does.
     */
    private static boolean isEntryTag(boolean isError, String tagName) {
        return isError ? (isCharacteristicError(tagName) || isParmError(tagName)) : isParmTag(tagName);
    }

    private static String readEntry(boolean isError, XmlPullParser parser) {
        return isError ? readErrorEntry(parser) : readValueEntry(parser);
    }

    /**
     * characteristic-error reports its type attribute and other tags their value attribute; a
     * missing attribute gives null, which StringBuilder appends as "null".
     */
    private static String readValueEntry(XmlPullParser parser) {
        return isCharacteristicError(parser.getName()) ? readTypeAttribute(parser) : parser.getAttributeValue(null, VALUE_ATTR);
    }

    private static String readTypeAttribute(XmlPullParser parser) {
        return parser.getAttributeValue(null, TYPE_ATTR);
    }

    /**
     * e.g. <parm-error value="1" desc="bad"/> gives "parm-error - [1,bad]," with a trailing comma;
     * an entry whose desc equals the install-error text yields "" and so adds nothing.
     */
    private static String readErrorEntry(XmlPullParser parser) {
        StringBuilder errorEntry = new StringBuilder(BUILDER_CAPACITY);
        String value = readValueEntry(parser);
        String desc = parser.getAttributeValue(null, DESC_ATTR);
        if (INSTALL_ERROR_DESC.equals(desc))
            return errorEntry.toString();

        errorEntry.append(parser.getName())
                .append(" - [").append(value)
                .append(',').append(desc).append(']').append(',');
        return errorEntry.toString();
    }


    private static XmlPullParser createParser() throws XmlPullParserException {
        XmlPullParser parser = new MXParser();
        // With namespace processing, getName returns the local name without prefix, so the tag
        // comparisons still match prefixed tags.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        return parser;
    }

    private static boolean isParmError(String tag) {
        return PARM_ERROR_TAG.equals(tag);
    }

    private static boolean isCharacteristicError(String tag) {
        return CHARACTERISTIC_ERROR_TAG.equals(tag);
    }

    private static boolean isParmTag(String tag) {
        return PARM_TAG.equals(tag);
    }

    private static String collectErrors(XmlPullParser parser, String result) throws XmlPullParserException, IOException {
        // setInput resets the parser, so a rescan starts from the top even after an earlier scan
        // reached the end.
        parser.setInput(new StringReader(result));
        return collectEntries(parser, true);
    }

    private static String collectEntries(XmlPullParser parser, boolean isError) throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder(BUILDER_CAPACITY);

        // Starting from getEventType covers the START_DOCUMENT event of fresh input; a malformed
        // document ends the loop with XmlPullParserException.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            if ((eventType == XmlPullParser.START_TAG) && isEntryTag(isError, parser.getName())) {
                sb.append(readEntry(isError, parser));
            }
        }

        return sb.toString();
    }

    /**
     * e.g. two parm tags with values "a" and "b" give "ab". When no values are found, the same
     * text is rescanned for errors, which become the ResetException message and may be empty.
     * Parser and read failures also become ResetException.
     */
    public static String parseResponse(String result) throws ResetException {
        try {
            XmlPullParser parser = createParser();
            parser.setInput(new StringReader(result));
            String resultPairs = collectEntries(parser, false);
            if (resultPairs.isEmpty())
                throw new ResetException(collectErrors(parser, result));
            return resultPairs;

        } catch (XmlPullParserException | IOException e) {
            throw new ResetException("Process xml failed ", e);
        }
    }

    /**
     * Never returns false: it either returns true or throws, so callers treat a normal return as
     * success.
     */
    public static boolean validateResponse(String result) throws ResetException {
        try {
            XmlPullParser parser = createParser();
            String resultPairs = collectErrors(parser, result);
            if (!resultPairs.isEmpty())
                throw new ResetException("Process xml failed with errors " + resultPairs);
            return true;
        } catch (XmlPullParserException | IOException e) {
            throw new ResetException("Process xml failed ", e);
        }
    }

    /**
     * True when the message contains neither known not-ready text, so a not-ready failure gives
     * false.
     */
    public static boolean isNotMxmfError(String error) {
       return !MxmfErrorType.isError(error);
    }

    /**
     * Decodes with the platform default charset, trims each line and joins lines with no
     * separator, so indentation vanishes along with line breaks inside text content. Closing the
     * reader also closes the caller's stream.
     */
    public static String readStream(InputStream iStream) throws ResetException {

        StringBuilder stringBuilder = new StringBuilder();

        InputStreamReader streamReader = new InputStreamReader(iStream);
        LineReader reader = LineReader.wrap(new BufferedReader(streamReader));
        try {
            while (reader.hasNext()) {
                stringBuilder.append(reader.readLine().trim());
            }
        } catch (IOException e) {
            throw new ResetException("failed to read xml file ", e);
        } finally {
            StreamUtils.closeQuietly(reader);
            StreamUtils.closeQuietly(streamReader);
        }
        return stringBuilder.toString();
    }

    /**
     * Try-with-resources skips closing a null resource, so a null stream reaches the explicit
     * throw; an IOException from opening or closing becomes ResetException naming the asset.
     */
    public String readAsset(String assetName) throws ResetException {
        try(InputStream iStream = assetReader.open(assetName)) {
            if (iStream==null) {
                throw new ResetException("null InputStream was received for assetName");
            }
            return readStream(iStream);
        }
        catch (IOException e)
        {
            String msg = "IOException while opening assets xml file ";
            throw new ResetException(msg+assetName, e);
        }
    }

    /**
     * Known messages the framework returns while it is not ready; isError matches by substring, so
     * surrounding text still counts.
     */
    private enum MxmfErrorType {
        MXMF_NOT_READY_ERROR("MX Management System is initializing at this moment"),
        CSP_MANAGER_NOT_READY("Not allowed to access MXMF, CSP Manager is not ready");

        private String error;
        MxmfErrorType (String error) {
            this.error = error;
        }

        public static boolean isError (String errorMessage) {
            for (MxmfErrorType type : values()) {
                if (errorMessage.contains(type.error))  {
                    return true;
                }
            }
            return false;
        }
    }
}
