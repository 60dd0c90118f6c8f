package common;

import java.util.Locale;

import app.assets.WebAssetLoader;

public class SharedBase {

    public SharedBase(int flags) {
    }

    /**
     * The type registered in WebAssetLoader.MIME_TYPES for the file's extension, case ignored, or
     * null for a name without a dot or an unlisted extension.
     */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return (String) WebAssetLoader.MIME_TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
