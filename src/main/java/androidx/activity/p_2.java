package androidx.activity;

/** Default navigation-bar scrims: a for light mode, b for dark mode. */
public final class p_2 {
    public static final int a = 0xE6FFFFFF;
    public static final int b = 0x801B1B1B;
}
