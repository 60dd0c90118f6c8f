package util.collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class KeySet implements Set {
  public final ArrayMap map;
  
  public KeySet(ArrayMap paramArrayMap) {
    this.map = paramArrayMap;
  }
  
  public final boolean add(Object paramObject) {
    throw new UnsupportedOperationException();
  }
  
  public final boolean addAll(Collection paramCollection) {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Clears the whole map, values included.
   */
  public final void clear() {
    this.map.clear();
  }
  
  public final boolean contains(Object paramObject) {
    return this.map.containsKey(paramObject);
  }
  
  public final boolean containsAll(Collection paramCollection) {
    return this.map.containsAllKeys(paramCollection);
  }
  
  public final boolean equals(Object paramObject) {
    boolean bool;
    if (this == paramObject)
      return true; 
    if (paramObject instanceof Set) {
      Set set = (Set)paramObject;
      ArrayMap arrayMap = this.map;
      try {
        // A NullPointerException or ClassCastException from a key lookup makes the sets unequal
        // instead of escaping.
        if (arrayMap.size == set.size() && this.map.containsAllKeys(set)) {
          bool = true;
        } else {
          bool = false;
        } 
        return bool;
      } catch (NullPointerException nullPointerException) {
        return false;
      } catch (ClassCastException classCastException) {
        return false;
      } 
    } 
    return false;
  }
  
  public final int hashCode() {
    // Sums from the last key to the first; for keys "a" and null the result is 97.
    int i = this.map.size - 1, j = 0;
    int k = j;
    while (true) {
      j = k;
      if (i >= 0) {
        Object object = this.map.keyAt(i);
        k += (object == null) ? 0 : object.hashCode();
        i--;
      } else {
        break;
      } 
    } 
    return j;
  }
  
  public final boolean isEmpty() {
    return this.map.isEmpty();
  }
  
  public final Iterator iterator() {
    return new IndexedIterator(this.map, 0);
  }
  
  public final boolean remove(Object paramObject) {
    ArrayMap arrayMap = this.map;
    // A negative index means the key is absent, and false is returned.
    int i = arrayMap.indexOf(paramObject);
    if (i >= 0) {
      arrayMap.removeAt(i);
      return true;
    } 
    return false;
  }
  
  public final boolean removeAll(Collection paramCollection) {
    return this.map.removeAllKeys(paramCollection);
  }
  
  public final boolean retainAll(Collection paramCollection) {
    ArrayMap arrayMap = this.map;
    int i = arrayMap.size;
    // Runs from the last index down, so each index still to be visited is lower than the one just
    // removed. For example, keys a, b, c retained against {a} remove c, then b, and return true.
    for (int j = i - 1; j >= 0; j--) {
      if (!paramCollection.contains(arrayMap.keyAt(j)))
        arrayMap.removeAt(j); 
    } 
    return (i != arrayMap.size);
  }
  
  public final int size() {
    return this.map.size;
  }
  
  public final Object[] toArray() {
    ArrayMap arrayMap = this.map;
    int i = arrayMap.size;
    Object[] arrayOfObject = new Object[i];
    for (int b = 0; b < i; b++)
      arrayOfObject[b] = arrayMap.keyAt(b); 
    return arrayOfObject;
  }
  
  public final Object[] toArray(Object[] paramArrayOfObject) {
    ArrayMap arrayMap = this.map;
    int i = arrayMap.size;
    // If the array is too small, a new one of the same component type and exact size is made. If
    // it is too large, the slot after the last key is nulled, so size 2 into a length-5 array
    // writes keys at 0 and 1, null at 2, and leaves 3 and 4 alone.
    if (paramArrayOfObject.length < i) {
      paramArrayOfObject = (Object[])Array.newInstance(paramArrayOfObject.getClass().getComponentType(), i);
    } 
    for (int b = 0; b < i; b++)
      paramArrayOfObject[b] = arrayMap.keyAt(b); 
    if (paramArrayOfObject.length > i) {
      paramArrayOfObject[i] = null;
    } 
    return paramArrayOfObject;
  }
}
