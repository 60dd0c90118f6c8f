package androidx.lifecycle.viewmodel;

/** The empty creation extras. */
public final class EmptyCreationExtras extends CreationExtras {
    public static final EmptyCreationExtras INSTANCE = new EmptyCreationExtras();
}
