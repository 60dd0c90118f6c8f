package androidx.lifecycle;

/** Owns a store of models. */
public interface L_2 {
    K_2 b();
}
