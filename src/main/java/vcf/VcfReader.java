package vcf;

import card.VCard;

import handlers.ParserHandler;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the cards of a .vcf file one at a time (`import_contacts_vcf`): unfolds continued lines
 * (a line starting with a space or tab) and hands each line between BEGIN:VCARD and END:VCARD to
 * its ParserHandler, which builds the card.
 */
public class VcfReader implements Closeable {
    private final BufferedReader reader;
    private ParserHandler handler = new ParserHandler();
    private String next;

    public VcfReader(Reader reader) {
        this.reader = new BufferedReader(reader);
    }

    public void setHandler(ParserHandler handler) {
        this.handler = handler;
    }

    /** The next card, or null at the end of the file. */
    public VCard read() throws IOException {
        String line;
        boolean inCard = false;
        while ((line = readUnfolded()) != null) {
            if (line.equalsIgnoreCase("BEGIN:VCARD")) {
                handler.startCard();
                inCard = true;
            } else if (line.equalsIgnoreCase("END:VCARD")) {
                if (inCard) {
                    return handler.endCard();
                }
            } else if (inCard) {
                handler.onLine(line);
            }
        }
        return null;
    }

    private String readUnfolded() throws IOException {
        String line = next != null ? next : reader.readLine();
        next = null;
        if (line == null) {
            return null;
        }
        StringBuilder unfolded = new StringBuilder(line);
        while ((next = reader.readLine()) != null
                && (next.startsWith(" ") || next.startsWith("\t"))) {
            unfolded.append(next, 1, next.length());
        }
        return unfolded.toString().trim();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
