package app.util2;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Component for collecting regular text (in order of it) and parameters,
 * and converting them to char arrays.
 */
public final class CharArrayCollector {

    /**
     * Holds String and Password parts in the order they were added.
     */
    private final List<Object> parts = new ArrayList<>();

    public final void addParameter(Password parameter) {
        parts.add(parameter);
    }

    public final void addText(String text) {
        parts.add(text);
    }

    /**
     * Returns one array per part, in order. A null passed to addText or addParameter makes this
     * throw IllegalArgumentException.
     */
    public final List<char[]> toCharArrays() {
        Iterable<Object> source = parts;
        // Since parts is a collection, the list is sized to parts.size().
        List<char[]> charArrays = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(source, 10));
        for (Object part : source) {
            char[] chars;
            if (part instanceof String) {
                chars = ((String) part).toCharArray();
            } else if (part instanceof Password) {
                chars = ((Password) part).toCharArray();
            } else {
                throw new IllegalArgumentException();
            }
            charArrays.add(chars);
        }
        return charArrays;
    }

}
