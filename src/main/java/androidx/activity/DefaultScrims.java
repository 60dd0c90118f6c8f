package androidx.activity;

/** Default navigation-bar scrims for light and dark mode. */
public final class DefaultScrims {
    public static final int LIGHT = 0xE6FFFFFF;
    public static final int DARK = 0x801B1B1B;
}
