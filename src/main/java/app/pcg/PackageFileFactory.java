package app.pcg;

import com.google.inject.Inject;

import app.macro.MacroExpander;
import app.storage2.PathProvider;

import app.errors.InvalidPackageException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * Component factory for the Package File object. Has all external dependencies injected
 */
public final class PackageFileFactory {
    private final PathProvider environment;
    private final MacroExpander macroReplacer;
    private final AtomicLong counter;
    private final String TEMP_PREFIX;

    /**
     * PackageFile component factory
     *
     * @param environment environment access methods
     */
    @Inject
    public PackageFileFactory(@NotNull PathProvider environment,
                              @NotNull MacroExpander macroReplacer) {
        this.environment = environment;
        this.macroReplacer = macroReplacer;
        this.counter = new AtomicLong(1L);
        TEMP_PREFIX = "pre-install";
    }

    /**
     * Open a package file.
     * @return opened packaged file
     */
    public final PackageFile open(
            @NotNull String packageFileName) throws IOException, InvalidPackageException {
        return new PackageFile(packageFileName, this.environment, this.macroReplacer);
    }

    /***
     * @param packageId
     * @return absolute path to the package by given package identifier
     */
    public final String getPackagePath(@NotNull String packageId) {
        File pathToPackageId = new File(this.environment.getCachePkgPath(), packageId);
        return pathToPackageId.getPath();
    }

    public final String nextTempPath() {
        File pathToCachePkgPath =  new File(this.environment.getCachePkgPath());
        return new File(pathToCachePkgPath, TEMP_PREFIX + counter.incrementAndGet()).getPath();
    }
}
