package androidx.lifecycle;

import java.util.LinkedHashMap;

/** Models by key. */
public final class K_2 {
    public final LinkedHashMap<String, Object> a = new LinkedHashMap<>();
}
