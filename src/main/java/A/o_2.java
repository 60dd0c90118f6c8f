package A;

import androidx.lifecycle.K_2;

/** Gets models from a store, creating them with the factory. */
public final class o_2 {
    public final K_2 a;
    public final d_2 b;
    public final I.b_2 c;

    public o_2(K_2 k_2, d_2 d_2, I.b_2 b_2) {
        this.a = k_2;
        this.b = d_2;
        this.c = b_2;
    }

    // The model of class cls under key, created and stored when absent.
    public final Object g(String key, Class cls) {
        Object model = a.a.get(key);
        if (cls.isInstance(model)) {
            return model;
        }
        model = b.a(cls, c);
        a.a.put(key, model);
        return model;
    }
}
