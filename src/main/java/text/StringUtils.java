package text;

public final class StringUtils {

    /** A name has an extension when it contains a dot, as DownloadHandler judges a URL's last segment. */
    public static boolean hasExtension(String name) {
        return name.indexOf('.') >= 0;
    }
}
