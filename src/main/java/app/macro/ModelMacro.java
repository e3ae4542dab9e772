package app.macro;

import app.util2.BuildInformation;

import com.google.inject.Inject;

/**
 * Returns a model name.
 */
public class ModelMacro extends BaseMacro {
    private final BuildInformation buildInfo;

    /**
     * Creates an instance of the object.
     *
     * @param buildInfo an object that is used to get model information.
     */
    @Inject
    public ModelMacro(final BuildInformation buildInfo) {
        super("model");
        this.buildInfo = buildInfo;
    }

    @Override
    public String getValue() {
        // Returns the raw model in its original case. ModelNameResolver compares it ignoring case.
        return buildInfo.getModel();
    }
}
