/*
 * Maps a file name to a drawable resource id for its icon. It looks the file's extension up in a
 * static table, which the static initializer fills once, and falls back to a default icon when
 * there is no match. The constructor resolves the id immediately and stores it, so each instance
 * is fixed to the name it was built with. iconForFileName is a one-shot shortcut that builds an
 * instance and reads the id back.
 */
package app.content;

import app.util2.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.mobicontrol.core.R;

public class FileIconResolver {

    private final int iconRes;

    private static final int DEFAULT_ICON_RES = R.drawable.ic_content_library_default;

    /**
     * Keys are lower-case extensions without a dot. A lookup uses the extension exactly as
     * FileExtensions.getExtension returns it, so a value that differs from every entry gets the
     * default icon.
     */
    private static final Map<String, Integer> ICON_BY_EXTENSION = new ConcurrentHashMap<>();

    public FileIconResolver(String fileName) {
        String extension = FileExtensions.getExtension(fileName);

        Integer iconId = ICON_BY_EXTENSION.get(extension);

        // An empty extension and an extension missing from the table both give DEFAULT_ICON_RES.
        // For example, "docx" maps to the word icon, while "zip" has no entry and gets the
        // default.
        iconRes = StringUtils.isEmpty(extension) ? DEFAULT_ICON_RES :
                iconId == null ? DEFAULT_ICON_RES : iconId;

    }

    public int getIconRes() {
        return iconRes;
    }

    public static int iconForFileName(String fileName) {
        return new FileIconResolver(fileName).getIconRes();
    }

    static {
        ICON_BY_EXTENSION.put("doc", R.drawable.ic_content_library_word);
        ICON_BY_EXTENSION.put("docx", R.drawable.ic_content_library_word);

        ICON_BY_EXTENSION.put("pdf", R.drawable.ic_content_library_pdf);

        ICON_BY_EXTENSION.put("jpg", R.drawable.ic_content_library_jpeg);
        ICON_BY_EXTENSION.put("png", R.drawable.ic_content_library_png);
        ICON_BY_EXTENSION.put("gif", R.drawable.ic_content_library_gif);

        ICON_BY_EXTENSION.put("xls", R.drawable.ic_content_library_xls);
        ICON_BY_EXTENSION.put("xlsx", R.drawable.ic_content_library_xls);

        ICON_BY_EXTENSION.put("avi", R.drawable.ic_content_library_video);
        ICON_BY_EXTENSION.put("mpg", R.drawable.ic_content_library_video);
        ICON_BY_EXTENSION.put("mpeg", R.drawable.ic_content_library_video);
        ICON_BY_EXTENSION.put("3gp", R.drawable.ic_content_library_video);
        ICON_BY_EXTENSION.put("mp4", R.drawable.ic_content_library_video);

        ICON_BY_EXTENSION.put("ppt", R.drawable.ic_content_library_ppt);
        ICON_BY_EXTENSION.put("pptx", R.drawable.ic_content_library_ppt);

        ICON_BY_EXTENSION.put("txt", R.drawable.ic_content_library_note);

        ICON_BY_EXTENSION.put("mp3", R.drawable.ic_content_library_music);
        ICON_BY_EXTENSION.put("flac", R.drawable.ic_content_library_music);
        ICON_BY_EXTENSION.put("wav", R.drawable.ic_content_library_music);
        ICON_BY_EXTENSION.put("ogg", R.drawable.ic_content_library_music);
        ICON_BY_EXTENSION.put("aac", R.drawable.ic_content_library_music);
        ICON_BY_EXTENSION.put("mid", R.drawable.ic_content_library_music);

        ICON_BY_EXTENSION.put("bmp", R.drawable.ic_content_library_bmp);
    }

}
