/*
 * Holds the context, toggle manager and metadata reader that subclasses share, builds the
 * per-vendor MDM detector list, and turns an API configuration into Guice modules.
 * createManagementModules asks RecipeFactory for a module bundle built from the configuration.
 * ModuleListBuilder then instantiates each ingredient with the same context and toggle manager
 * held here.
 */
package app.modules;

import android.content.Context;

import com.google.inject.Module;

import app.bootstrap.ApplicationMetaDataReader;
import app.bootstrap.MetaDataReader;
import app.galmerio.AcerMdmDetector;
import app.galmerio.BaseMdmDetector;
import app.galmerio.CasioMdmDetector;
import app.galmerio.HuaweiEmuiMdmProvider;
import app.galmerio.HuaweiMdmProvider;
import app.galmerio.KnoxApiLevelDetector;
import app.galmerio.GalmerioMdmDetector;
import app.galmerio.GalmerioMdmDetector2;
import app.galmerio.LenovoMdmDetector;
import app.galmerio.GalbeRiaDetector;
import app.galmerio.MdmDetector;
import app.galmerio.KnoxVersionDetector;
import app.galmerio.MotorolaMdmDetector;
import app.galmerio.PanasonicJarDetector;
import app.galmerio.PointMobileMdmDetector;
import app.galmerio.SamsungElmDetector;
import app.galmerio.SonyMdmProvider;
import app.galmerio.UrovoMdmDetector;
import app.galmerio.ZebraMdmDetector;
import app.policy.ApiConfiguration;
import wifi.toggle.ToggleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class that provides common dependencies and the MDM detectors.
 */
abstract public class BaseDetectorProvider extends RecipeFactory {
    protected final Context context;
    protected final ToggleManager toggleRouter;
    /**
     * Passed to the Samsung detector and, in BaseAgentModule, to the MDM resolver.
     */
    protected final MetaDataReader applicationMetaDataReader;

    protected BaseDetectorProvider(Context context, ToggleManager toggleRouter) {
        this.context = context;
        this.toggleRouter = toggleRouter;
        // Created once per instance from the same context.
        applicationMetaDataReader = new ApplicationMetaDataReader(context);
    }

    protected List<Module> createManagementModules(ApiConfiguration configuration) {
        // The registry behind createRecipe comes from the subclass's createModulesRegistry, so the
        // module set depends on the concrete class.
        return new ModuleListBuilder(createRecipe(configuration)).buildModules(context, toggleRouter);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Overridable hook, so subclasses can swap the Samsung detector while keeping its slot in the
     * list.
     */
    protected BaseMdmDetector createSamsungDetector() {
        return new SamsungElmDetector(context, new KnoxApiLevelDetector(context), new KnoxVersionDetector(context), applicationMetaDataReader);
    }

    protected List<MdmDetector> getMdmDetectors() {

        // A new list of fifteen detectors is built on each call; the Samsung one is tenth, built
        // through createSamsungDetector.
        List<MdmDetector> mdmDetectorList = new ArrayList<>();
        mdmDetectorList.add(new SonyMdmProvider(context));
        mdmDetectorList.add(new GalmerioMdmDetector2(context));
        mdmDetectorList.add(new GalmerioMdmDetector(context));
        mdmDetectorList.add(new AcerMdmDetector(context));
        mdmDetectorList.add(new CasioMdmDetector(context));
        mdmDetectorList.add(new LenovoMdmDetector(context));
        mdmDetectorList.add(new ZebraMdmDetector(context));
        mdmDetectorList.add(new MotorolaMdmDetector(context));
        mdmDetectorList.add(new GalbeRiaDetector(context));
        mdmDetectorList.add(createSamsungDetector());
        mdmDetectorList.add(new HuaweiMdmProvider(context));
        mdmDetectorList.add(new HuaweiEmuiMdmProvider(context));
        mdmDetectorList.add(new PointMobileMdmDetector(context));
        mdmDetectorList.add(new UrovoMdmDetector(context));
        mdmDetectorList.add(new PanasonicJarDetector(context));
        return mdmDetectorList;
    }
}
