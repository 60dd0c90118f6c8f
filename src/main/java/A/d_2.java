package A;

/** Model factory: creates the model whose initializer names its class. */
public final class d_2 {
    public final I.d_2[] a;

    public d_2(I.d_2... d_2Arr) {
        this.a = d_2Arr;
    }

    public final Object a(Class cls, I.b_2 extras) {
        for (I.d_2 initializer : a) {
            if (initializer.a == cls) {
                try {
                    return cls.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create an instance of " + cls, e);
                }
            }
        }
        throw new IllegalArgumentException("No initializer set for given class " + cls.getName());
    }
}
