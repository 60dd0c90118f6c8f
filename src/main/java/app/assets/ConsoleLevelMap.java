/*
 * Builds, once, a table that turns a WebView console level into the small code that
 * AtlasWebChromeClient switches on.
 */
package app.assets;

import android.webkit.ConsoleMessage;

public abstract class ConsoleLevelMap {
    // Maps a console message level's ordinal to 1 (error), 2 (warning) or 0 (other).
    public static final int[] LEVEL_CODES;

    static {
        int[] codes = new int[ConsoleMessage.MessageLevel.values().length];
        // Catching NoSuchFieldError lets the class load on a platform without this constant,
        // leaving that slot at 0.
        try {
            codes[ConsoleMessage.MessageLevel.ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            codes[ConsoleMessage.MessageLevel.WARNING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        LEVEL_CODES = codes;
    }
}
