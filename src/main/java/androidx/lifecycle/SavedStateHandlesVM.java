package androidx.lifecycle;

/** The saved-state handles model. */
public final class SavedStateHandlesVM {
}
