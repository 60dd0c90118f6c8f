package androidx.lifecycle;

/** Owns a store of models. */
public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
