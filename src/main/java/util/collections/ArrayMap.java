/*
 * A Map on top of ArrayBase storage: hashes holds one int per entry and table holds two slots per
 * entry. The entry, key and value views are each created on first request, cached in a field and
 * returned again on later calls. containsAllKeys and removeAllKeys supply the bulk operations used
 * by the key view.
 */
package util.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ArrayMap extends ArrayBase implements Map {
  public EntrySet entrySetCache;

  public KeySet keySetCache;

  public ValuesView valuesCache;
  
  public final Set entrySet() {
    EntrySet entrySet = this.entrySetCache;
    if (entrySet == null) {
      EntrySet entrySet1 = new EntrySet(this);
      this.entrySetCache = entrySet1;
      entrySet = entrySet1;
    } 
    return entrySet;
  }
  
  /**
   * Stops at the first key not found; an empty collection yields true.
   */
  public final boolean containsAllKeys(Collection paramCollection) {
    Collection<?> collection = paramCollection;
    Iterator<?> iterator = collection.iterator();
    while (iterator.hasNext()) {
      Object object = iterator.next();
      if (!super.containsKey(object))
        return false; 
    } 
    return true;
  }
  
  /**
   * True only when the size changed; keys that are absent, or repeated after their first removal,
   * change nothing.
   */
  public final boolean removeAllKeys(Collection paramCollection) {
    int i = this.size;
    Collection<?> collection = paramCollection;
    Iterator<?> iterator = collection.iterator();
    while (iterator.hasNext()) {
      Object object = iterator.next();
      super.remove(object);
    } 
    return (i != this.size);
  }
  
  public final Set keySet() {
    KeySet keySet = this.keySetCache;
    if (keySet == null) {
      KeySet keySet1 = new KeySet(this);
      this.keySetCache = keySet1;
      keySet = keySet1;
    } 
    return keySet;
  }
  
  /**
   * For size 3 adding 4 entries with hashes of length 5, hashes grows to 7 and table to 14, once,
   * before any put. Keys already present overwrite through put, so the grown space can exceed what
   * is used.
   */
  public final void putAll(Map paramMap) {
    Map map = paramMap;
    int i = this.size + map.size();
    int j = this.size;
    // grow the storage once before copying the entries
    if (this.hashes.length < i) {
      int[] arrayOfInt = Arrays.copyOf(this.hashes, i);
      this.hashes = arrayOfInt;
      Object[] arrayOfObject = Arrays.copyOf(this.table, i << 1);
      this.table = arrayOfObject;
    } 
    // Size was read just before growing; if it differs now, the map was changed from elsewhere and
    // nothing is copied.
    if (this.size == j) {
      Iterator<Map.Entry<?, ?>> iterator = map.entrySet().iterator();
      while (true) {
        if (iterator.hasNext()) {
          Map.Entry entry = iterator.next();
          put(entry.getKey(), entry.getValue());
          continue;
        } 
        return;
      } 
    } 
    throw new ConcurrentModificationException();
  }
  
  public final Collection values() {
    ValuesView valuesView = this.valuesCache;
    if (valuesView == null) {
      ValuesView valuesView1 = new ValuesView(this);
      this.valuesCache = valuesView1;
      valuesView = valuesView1;
    } 
    return valuesView;
  }
  
  public ArrayMap(int paramInt) {
    super(paramInt);
  }
}
