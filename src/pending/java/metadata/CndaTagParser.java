/*
 * Reads a CNDA record's payload as tag data and keeps one string from it for output. After the
 * MetadataParser constructor runs, parseCnda checks the inherited type and length fields and reads
 * that many bytes. It parses them for every tag the LanneVioTagReader lists, fills an
 * ImageMetadata, and keeps the value of tag 306 from the LanneVioDirectory. applyTo writes that
 * value, if one was found, under id 8192.
 */
package metadata;

import source.BinarySource;
import source.StreamSource;

import model.ImageMetadata;
import model.MetadataDirectory;
import model.MetadataEntry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import parsing.MetadataException;
import parsing.MetadataReader;
import parsing.TagReader;
import parsing.TagType;
import parsing.TagValues;

import lannevio.LanneVioDirectory;
import lannevio.LanneVioTagReader;

import output.OutputSet;

import parser.MetadataParser;

public class CndaTagParser extends MetadataParser {
    private String cndaValue;

    public CndaTagParser(BinarySource source) throws IOException {
        super(source);
        parseCnda(source);
    }

    private void parseCnda(BinarySource source) throws IOException {
        // Another type, a zero or negative length, or a length too large for an int leaves
        // cndaValue null, so no bytes are read and applyTo writes nothing.
        if (!type.equals("CNDA") || length > Integer.MAX_VALUE || length <= 0) {
            return;
        }

        TagReader printTagReader = new LanneVioTagReader();
        ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(source
                .readBytes((int) length));

        Set<TagType> tags = new HashSet<TagType>();
        for (TagType tagType : printTagReader.getTags()) {
            tags.add(tagType);
        }

        TagValues values;
        try {
            values = MetadataReader.parse(new StreamSource(byteArrayInput), tags);
        } catch (MetadataException e) {
            // A parse failure also leaves cndaValue null, but the payload bytes have already been
            // consumed from the source.
            return;
        }

        ImageMetadata printTagMetadata = new ImageMetadata();
        for (TagType tagType : printTagReader.getTags()) {
            printTagReader.readInto(values.get(tagType), printTagMetadata, tagType);
        }

        MetadataDirectory lanneVioDirectory = printTagMetadata.getDirectory(LanneVioDirectory.class);
        if (lanneVioDirectory != null) {
            for (MetadataEntry entry : lanneVioDirectory.getEntries()) {
                // the value is taken from the entry with tag id 306
                if (entry.getTagId() == 306) {
                    // If several entries carry tag 306, the last one read wins.
                    cndaValue = entry.getStringValue();
                }
            }
        }
    }

    public void applyTo(OutputSet outputSet) {
        if (cndaValue != null) {
            outputSet.putString(8192, cndaValue);
        }
    }
}
