package I;

/** Initializer for the model class a. */
public final class d_2 {
    public final Class a;

    public d_2(Class cls) {
        this.a = cls;
    }
}
