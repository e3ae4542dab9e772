/*
 * Walks a stream of boxes and lets the current BoxHandler decide what to do with each one. For a
 * container box the handler's processBox runs first, and then the box's contents are scanned up to
 * a computed end. A payload box is read into bytes that create the handler for the boxes that
 * follow. Any other box is skipped. The handler returned by each step becomes the current one.
 * When a box outside ftyp and meta appears before meta, the stream is reset and scanned again if
 * it was marked; otherwise a note is added to the Mp4Directory. IOExceptions end the scan without
 * reaching the caller.
 */
package media.exif;

import com.drew.lang.SequentialReader;
import com.drew.lang.StreamReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import com.drew.metadata.Directory;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.boxes.Box;

public class IsoBoxParser {
    private static final Set<String> rootBoxTypes = new HashSet<>(Arrays.asList("ftyp", "meta"));

    private BoxHandler<?> processBox(SequentialReader input, Box box, BoxHandler<?> currentHandler) throws IOException {
        if (currentHandler.isContainerBox(box)) {
            currentHandler.processBox(box, input);
            return processBoxesUntil(input, (box.a + input.m()) - 8, currentHandler);
        }
        if (currentHandler.isPayloadBox(box)) {
            return currentHandler.createChildHandler(box, input.d(((int) box.a) - 8));
        }
        long j = box.a;
        // The skip happens only when box.a is greater than 1; otherwise nothing more is consumed
        // for this box.
        if (j > 1) {
            input.v(j - 8);
        }
        return currentHandler;
    }

    // A read error ends the scan; the handler reached so far is returned.
    private BoxHandler<?> processBoxesUntil(SequentialReader input, long endOffset, BoxHandler<?> currentHandler) {
        try {
            // An endOffset of -1 removes the bound, so the loop then ends only through an
            // IOException.
            while (endOffset == -1 || input.m() < endOffset) {
                currentHandler = processBox(input, new Box(input), currentHandler);
            }
            return currentHandler;
        } catch (IOException e) {
        }
        return currentHandler;
    }

    private void scanBoxes(InputStream inputStream, SequentialReader input, long endOffset, BoxHandler<?> handler, boolean inputCouldBeReset) throws IOException {
        boolean seenNonRootBox = false;
        boolean seenMetaBox = false;
        try {
            while (endOffset == -1 || input.m() < endOffset) {
                Box box = new Box(input);
                if (!seenMetaBox && !rootBoxTypes.contains(box.b)) {
                    seenNonRootBox = true;
                }
                if ("meta".equalsIgnoreCase(box.b)) {
                    seenMetaBox = true;
                }
                handler = processBox(input, box, handler);
            }
        } catch (IOException e) {
        }
        // Boxes before 'meta' need a second pass from the start of the stream.
        if (seenNonRootBox && inputCouldBeReset) {
            inputStream.reset();
            // The second pass starts from the handler reached at the end of the first pass, not
            // from the root handler.
            processBoxesUntil(new StreamReader(inputStream), -1L, handler);
        } else if (seenNonRootBox) {
            Directory directory = (Mp4Directory) handler.metadata.e(Mp4Directory.class);
            if (directory != null) {
                directory.a("Unable to extract Exif data because inputStream was not resettable and 'meta' was not first box");
            }
        }
    }

    public void parse(InputStream inputStream, BoxHandler<?> rootHandler) {
        try {
            boolean canReset = false;
            // Without mark support canReset stays false, so only the first pass runs; an
            // IOException from a failed reset is swallowed below.
            if (inputStream.markSupported()) {
                inputStream.mark(inputStream.available() + 1);
                canReset = true;
            }
            SequentialReader input = new StreamReader(inputStream);
            input.u(true);
            scanBoxes(inputStream, input, -1L, rootHandler, canReset);
        } catch (IOException e) {
        }
    }
}
