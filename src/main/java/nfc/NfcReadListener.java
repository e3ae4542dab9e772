package nfc;

/**
 * Receives the text of an NFC tag that a reader read (empty when the tag held no text record).
 */
public interface NfcReadListener {
    void onTagRead(String tag);
}
