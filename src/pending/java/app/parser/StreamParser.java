package app.parser;

import xml.source.StreamInput;

import xml.model.DocumentModel;

import xml.handler.ModelBuildingHandler;

import java.io.IOException;
import java.io.InputStream;

import xml.parser.ParserException;
import xml.parser.StreamingParser;

/**
 * Parse input stream to {@link DocumentModel} object.
 */
public class StreamParser {
    /**
     * Parse input stream to {@link DocumentModel} object.
     *
     * @param inputStream to be parsed
     * @return {@link DocumentModel} model.
     * @throws IOException on IO error
     * @throws ParserException on parse error.
     */
    public static DocumentModel parse(InputStream inputStream)
            throws IOException, ParserException {
        // The handler fills this model as parsing runs. If parse throws, the partial model is not
        // returned.
        DocumentModel model = new DocumentModel();
        new StreamingParser().parse(new StreamInput(inputStream), new ModelBuildingHandler(model));
        return model;
    }
}
