package app.util2;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;

/**
 * A wrapper class on bufferedreader which can give knowledge to the caller whether there are more lines to be read or not.
 * A line is not consumed unless readLine is called.
 */
public final class LineReader implements Closeable {
    private final BufferedReader reader;
    private String currentLine;
    /**
     * True means the buffered line has been handed out, or none was read yet, so the next fetch
     * must read from the reader.
     */
    private boolean peeked = true;

    private LineReader(BufferedReader reader){
        this.reader = reader;
    }

    /**
     * Reads ahead at most one line.
     */
    private void fetchLine() throws IOException {
        if(peeked){
            this.currentLine = reader.readLine();
            peeked = false;
        }
    }

    public static LineReader wrap(BufferedReader reader) {
        return new LineReader(reader);
    }

    /**
     * Returns null at end of stream, like BufferedReader.readLine.
     */
    public synchronized String readLine() throws IOException{
        fetchLine();
        String returnVal = currentLine;
        peeked = true;
        return returnVal;
    }

    /**
     * Buffers the next line without consuming it, so repeated calls do not advance. Calling
     * hasNext and then readLine from different threads is not atomic as a pair.
     */
    public synchronized boolean hasNext() throws IOException {
        fetchLine();
        return currentLine != null;
    }

    @Override
    public synchronized void close() throws IOException {
        reader.close();
    }

}
