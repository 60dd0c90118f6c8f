package util.collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

/**
 * A live view of the map's values. Removing a value drops its whole entry. Adding is unsupported
 * because a value alone carries no key.
 */
public final class ValuesView implements Collection {
  public final ArrayMap map;

  public ValuesView(ArrayMap map) {
    this.map = map;
  }

  public final boolean add(Object value) {
    throw new UnsupportedOperationException();
  }

  public final boolean addAll(Collection values) {
    throw new UnsupportedOperationException();
  }

  public final void clear() {
    this.map.clear();
  }

  public final boolean contains(Object value) {
    return this.map.containsValue(value);
  }

  public final boolean containsAll(Collection values) {
    for (Object o : values) {
      if (!this.map.containsValue(o))
        return false;
    }
    return true;
  }

  public final boolean isEmpty() {
    return this.map.isEmpty();
  }

  public final Iterator iterator() {
    return new IndexedIterator(this.map, 1);
  }

  /** Removes the first entry holding an equal value. */
  public final boolean remove(Object value) {
    ArrayMap arrayMap = this.map;
    for (int i = 0; i < arrayMap.size; i++) {
      if (Objects.equals(value, arrayMap.valueAt(i))) {
        arrayMap.removeAt(i);
        return true;
      }
    }
    return false;
  }

  public final boolean removeAll(Collection values) {
    ArrayMap arrayMap = this.map;
    int n = arrayMap.size;
    // Walks backward so removeAt never shifts values that are still unvisited.
    for (int i = n - 1; i >= 0; i--) {
      if (values.contains(arrayMap.valueAt(i)))
        arrayMap.removeAt(i);
    }
    return n != arrayMap.size;
  }

  public final boolean retainAll(Collection values) {
    ArrayMap arrayMap = this.map;
    int n = arrayMap.size;
    for (int i = n - 1; i >= 0; i--) {
      if (!values.contains(arrayMap.valueAt(i)))
        arrayMap.removeAt(i);
    }
    return n != arrayMap.size;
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
      array[i] = arrayMap.valueAt(i);
    if (array.length > n)
      array[n] = null;
    return array;
  }
}
