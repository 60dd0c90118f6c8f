package util.collections;

import java.lang.reflect.Array;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A live view of the map's entries. Removal and clear write through to the map. Adding is
 * unsupported. The iterator hands out one reused entry; toArray gives detached copies.
 */
public final class EntrySet implements Set {
  public final ArrayMap map;

  public EntrySet(ArrayMap map) {
    this.map = map;
  }

  public final boolean add(Object entry) {
    throw new UnsupportedOperationException();
  }

  public final boolean addAll(Collection entries) {
    throw new UnsupportedOperationException();
  }

  public final void clear() {
    this.map.clear();
  }

  public final boolean contains(Object o) {
    if (o instanceof Map.Entry) {
      Map.Entry entry = (Map.Entry)o;
      int i = this.map.indexOf(entry.getKey());
      return i >= 0 && Objects.equals(this.map.valueAt(i), entry.getValue());
    }
    return false;
  }

  public final boolean containsAll(Collection entries) {
    for (Object o : entries) {
      if (!contains(o))
        return false;
    }
    return true;
  }

  public final boolean isEmpty() {
    return this.map.isEmpty();
  }

  public final Iterator iterator() {
    return new MapEntryIterator(this.map);
  }

  /** Removes the entry only if the map holds its key with an equal value. */
  public final boolean remove(Object o) {
    if (o instanceof Map.Entry) {
      Map.Entry entry = (Map.Entry)o;
      int i = this.map.indexOf(entry.getKey());
      if (i >= 0 && Objects.equals(this.map.valueAt(i), entry.getValue())) {
        this.map.removeAt(i);
        return true;
      }
    }
    return false;
  }

  public final boolean removeAll(Collection entries) {
    int i = this.map.size;
    for (Object o : entries)
      remove(o);
    return i != this.map.size;
  }

  public final boolean retainAll(Collection entries) {
    int i = this.map.size;
    Iterator iterator = iterator();
    while (iterator.hasNext()) {
      if (!entries.contains(iterator.next()))
        iterator.remove();
    }
    return i != this.map.size;
  }

  public final int size() {
    return this.map.size;
  }

  public final Object[] toArray() {
    return toArray(new Object[0]);
  }

  public final Object[] toArray(Object[] array) {
    ArrayMap arrayMap = this.map;
    int n = arrayMap.size;
    if (array.length < n)
      array = (Object[])Array.newInstance(array.getClass().getComponentType(), n);
    for (int i = 0; i < n; i++)
      array[i] = new AbstractMap.SimpleEntry(arrayMap.keyAt(i), arrayMap.valueAt(i));
    if (array.length > n)
      array[n] = null;
    return array;
  }
}
