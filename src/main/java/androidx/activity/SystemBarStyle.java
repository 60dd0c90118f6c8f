package androidx.activity;

import android.content.res.Resources;

import java.util.function.Function;

/** A system-bar style: the scrim for a light bar, for a dark bar, and the night-mode check. */
public final class SystemBarStyle {
    public final int lightScrim;
    public final int darkScrim;
    public final Function<Resources, Boolean> detectDarkMode;

    public SystemBarStyle(int lightScrim, int darkScrim, Function<Resources, Boolean> detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.detectDarkMode = detectDarkMode;
    }

    public int getScrim(boolean isDark) {
        return isDark ? darkScrim : lightScrim;
    }
}
