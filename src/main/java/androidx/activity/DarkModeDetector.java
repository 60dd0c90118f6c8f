/*
 * Supplies SystemBarStyle's default night check, testing the night bits of the Resources
 * configuration's uiMode.
 */
package androidx.activity;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.function.Function;

public final class DarkModeDetector {
    // True in night mode
    public static final Function<Resources, Boolean> DEFAULT = resources ->
            (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
}
