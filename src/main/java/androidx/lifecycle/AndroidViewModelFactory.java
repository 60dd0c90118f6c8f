package androidx.lifecycle;

public final class AndroidViewModelFactory {
    // Creation-extras key of the Application.
    public static final Object APPLICATION_KEY = new Object();
}
