package app.customdata;

/**
 * General interface for all custom data sources.
 */
public interface CustomDataSchemeHandler {

    /**
     * Each shown handler validates the item first, then wraps the value with its name.
     */
    public CustomData load(final CustomDataItem customDataItem)
            throws CustomDataLoadException;
}
