package androidx.lifecycle.viewmodel;

/** Mutable creation extras, starting as a copy of the given ones. */
public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras(CreationExtras initialExtras) {
        map.putAll(initialExtras.map);
    }
}
