package androidx.lifecycle;

/** An owner whose models get creation extras (application, owners, arguments). */
public interface HasDefaultViewModelProviderFactory {
}
