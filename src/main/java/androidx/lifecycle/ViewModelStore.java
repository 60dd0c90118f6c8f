/*
 * ViewModelProvider.get reads this map and stores newly created models in it.
 */
package androidx.lifecycle;

import java.util.LinkedHashMap;

/** Models by key. */
public final class ViewModelStore {
    public final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
}
