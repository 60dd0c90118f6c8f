package androidx.lifecycle.viewmodel;

import java.util.LinkedHashMap;

/** Creation extras: values by key. */
public abstract class CreationExtras {
    public final LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
}
