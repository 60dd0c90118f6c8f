package I;

import java.util.LinkedHashMap;

/** Creation extras: values by key. */
public abstract class b_2 {
    public final LinkedHashMap<Object, Object> a = new LinkedHashMap<>();
}
