/*
 * Decodes the plain barcode format. In ANSI mode a leading language character is dropped first.
 * The joined text is then unscrambled by reversing 8-character groups and removing a rolling
 * shift. In UTF-8 mode the result is base64-decoded, and the text is then parsed into a BlockSet.
 */
package codec.barcode;

import com.google.inject.Inject;

import app.util2.Password;
import eventlog.EventLogger;

import java.nio.charset.StandardCharsets;
import kotlin.io.encoding.Base64;

public class BlockDecoder extends BarcodeDecoder {

    @Inject
    public BlockDecoder(EventLogger journal) {
        super(journal);
    }

    @Override
    public BlockSet decodeBlocks(BarcodeMetadata data, Password password) {
        String barcodeString = data.joinBlocks();

        if (data.getMode() == TextEncoding.CODE_ANSI.getCode()) {
            // If we're decoding ANSI mode, the first byte is the language code, which we can discard.

            barcodeString = barcodeString.substring(1);
        }

        char[] chars = barcodeString.toCharArray();


        int length = chars.length;

        int block = 0;

        // Each full group of 8 characters is reversed in place, so "ABCDEFGHxy" becomes
        // "HGFEDCBAxy". A tail shorter than 8 characters stays as it is.
        while (block < length) {
            if (length - block < 8) {
                break;
            }

            for (int i = 0; i < 4; i++) {
                char temp = chars[i + block];
                chars[i + block] = chars[block + 7 - i];
                chars[block + 7 - i] = temp;
            }

            block += 8;
        }

        int shift = SHIFT_START;

        int i_ascii = 0;

        while (i_ascii < length) {
            // The shift runs 45, 47 … 89, then restarts at 32 and climbs by 2 up to 90 before
            // restarting again.
            if (shift > 90) {
                shift = BASE_OFFSET;
            }

            int current = chars[i_ascii];
            current -= shift;

            // Wraps the value back into the 95-character range starting at 32. For example, 'A'
            // (65) at shift 45 gives 20, which becomes 115, 's'.
            if (current < BASE_OFFSET) {
                current += ALPHABET_SIZE;
            }

            chars[i_ascii] = (char) current;

            i_ascii++;
            shift += 2;
        }

        String resultText = String.valueOf(chars);

        if (data.getMode() == TextEncoding.CODE_UTF8.getCode()) {
            byte[] encoded = resultText.getBytes(StandardCharsets.UTF_8);
            byte[] bytes = Base64.Default.withPadding(Base64.PaddingOption.PRESENT_OPTIONAL).decode(encoded, 0, encoded.length);
            resultText = new String(bytes, StandardCharsets.UTF_8);
        }

        return BlockSet.parse(resultText);
    }
}
