package androidx.lifecycle;

public final class I_2 {
    // Creation-extras key of the Application.
    public static final Object a = new Object();
}
