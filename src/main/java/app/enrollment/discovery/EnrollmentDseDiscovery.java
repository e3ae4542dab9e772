/*
 * Lists the files from the injected provider, shuffles them and passes them with the target
 * argument to the group discovery processor, returning that processor's result. The method has the
 * shape of a Kotlin suspend function: the Continuation parameter and the Object return carry the
 * coroutine result. Any throwable is rethrown unchanged.
 */
package app.enrollment.discovery;

import javax.inject.Inject;

import app.errors.ResourceException;

import cloudsync.FileListProvider;
import enrollment11.EnrollmentTarget;

import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

public final class EnrollmentDseDiscovery {
    private final GroupDiscoveryProcessor discoveryProcessor;
    private final FileListProvider repository;

    @Inject
    public EnrollmentDseDiscovery(GroupDiscoveryProcessor newEnrollmentDseGroupDiscoveryProcessor, FileListProvider repository) {
        this.discoveryProcessor = newEnrollmentDseGroupDiscoveryProcessor;
        this.repository = repository;
    }

    public final Object discoverDseGroups(String targetArg, String discoveryArg, Continuation<? super GroupDiscoveryProcessor.DiscoveryResult> continuation) {
        try {
            List<String> fileList = this.repository.listFiles();
            // An empty list leaves nothing to discover, so a ResourceException is raised and then
            // rethrown by the catch below.
            if (fileList.isEmpty()) {
                throw new ResourceException();
            }
            List<String> shuffledFiles = CollectionsKt.toMutableList(fileList);
            // The shuffle works on a mutable copy, so the provider's list is left as it was and
            // the processor gets the files in a random order on each call.
            Collections.shuffle(shuffledFiles);

            Object[] array = shuffledFiles.toArray(new String[0]);
            return this.discoveryProcessor.processAndCheck(new EnrollmentTarget((String[]) array, targetArg), discoveryArg, continuation);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it, as the Kotlin callers expect.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
