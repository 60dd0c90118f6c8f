package I;

/** Mutable creation extras, starting as a copy of the given ones. */
public final class c extends b_2 {
    public c(b_2 b_2) {
        a.putAll(b_2.a);
    }
}
