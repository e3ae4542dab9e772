/*
 * FileListCollector variant that lists only image and video files, matched by extension. It writes
 * them to media_list.txt under the collector name "Media".
 */
package app.debugreport;

import app.storage2.PathProvider;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

public final class MediaListCollector extends FileListCollector {
    public static final MediaTypes companion = new MediaTypes();
    /**
     * The extensions are kept lowercase; the matching below ignores case, so no uppercase variants
     * are needed.
     */
    private static final List<String> EXTENSIONS = CollectionsKt.listOf(
            "jpg",
            "jpeg",
            "png",
            "gif",
            "webp",
            "bmp",
            "heif",
            "heic",
            "mp4",
            "3gp",
            "mkv",
            "avi",
            "mov",
            "webm");
    private final String listFileName;

    @Inject
    public MediaListCollector(PathProvider environment) {
        super(environment);
        this.listFileName = "media_list.txt";
    }

    public static final List extensions() {
        return EXTENSIONS;
    }

    @Override
    public String getName2() {
        return "Media";
    }

    @Override
    protected boolean isAcceptedFile(File file) {
        if (!file.exists()) {
            return false;
        }
        List<String> list = EXTENSIONS;
        if (list != null && list.isEmpty()) {
            return false;
        }
        for (String extension : list) {
            // getExtension takes the text after the last dot of the file name, so "IMG_01.JPG"
            // gives "JPG", which matches "jpg". A name without a dot gives an empty extension and
            // is rejected.
            if (StringsKt.equals(FilesKt.getExtension(file), extension, true)) {
                return true;
            }
        }
        return false;
    }

    public static final class MediaTypes {
        private MediaTypes() {}

        public final List<String> getExtensions() {
            return MediaListCollector.extensions();
        }
    }

    /**
     * This override makes collect() and clear() in the base class use media_list.txt instead of
     * file_list.txt.
     */
    @Override
    protected String getListFileName() {
        return this.listFileName;
    }
}
