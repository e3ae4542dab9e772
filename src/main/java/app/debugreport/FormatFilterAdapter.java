/*
 * Kotlin Function1 adapter that lets FileWalker call a FileListCollector's isAcceptedFile, so
 * subclass overrides decide which files are listed. invoke boxes the boolean result to fit the
 * generic signature.
 */
package app.debugreport;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import java.io.File;

final class FormatFilterAdapter extends FunctionReferenceImpl implements Function1 {
    FormatFilterAdapter(Object receiver) {
        super(1, receiver, FileListCollector.class, "filterByFileFormatExtension", "filterByFileFormatExtension(Ljava/io/File;)Z", 0);
    }

    @Override
    public final Object invoke(Object file) {
        return Boolean.valueOf(((FileListCollector)this.receiver).isAcceptedFile((File) file));
    }
}
