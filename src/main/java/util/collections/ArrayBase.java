package util.collections;

import java.util.Arrays;
import java.util.Objects;

/**
 * Storage for ArrayMap: entries sorted by key hash, found by binary search. Null keys and values
 * are allowed; a null key hashes to 0.
 */
public class ArrayBase {
  public int size;

  // one key hash per entry, ascending
  public int[] hashes;

  // the key of entry i at 2i and its value at 2i+1
  public Object[] table;

  public ArrayBase(int capacity) {
    this.hashes = new int[capacity];
    this.table = new Object[capacity << 1];
  }

  /** The entry's index, or ~(insertion point) when the key is absent. */
  public final int indexOf(Object key) {
    int hash = (key == null) ? 0 : key.hashCode();
    int lo = 0;
    int hi = this.size - 1;
    while (lo <= hi) {
      int mid = (lo + hi) >>> 1;
      int h = this.hashes[mid];
      if (h < hash) {
        lo = mid + 1;
      } else if (h > hash) {
        hi = mid - 1;
      } else {
        // Keys with equal hashes sit side by side; look both ways from mid.
        int end = mid;
        for (; end < this.size && this.hashes[end] == hash; end++) {
          if (Objects.equals(key, this.table[end << 1]))
            return end;
        }
        for (int i = mid - 1; i >= 0 && this.hashes[i] == hash; i--) {
          if (Objects.equals(key, this.table[i << 1]))
            return i;
        }
        return ~end;
      }
    }
    return ~lo;
  }

  public final Object keyAt(int index) {
    return this.table[index << 1];
  }

  public final Object valueAt(int index) {
    return this.table[(index << 1) + 1];
  }

  public final Object setValueAt(int index, Object value) {
    int i = (index << 1) + 1;
    Object old = this.table[i];
    this.table[i] = value;
    return old;
  }

  /** Removes entry index, shifting the later entries down; returns its value. */
  public final Object removeAt(int index) {
    Object old = this.table[(index << 1) + 1];
    int last = this.size - 1;
    if (index < last) {
      System.arraycopy(this.hashes, index + 1, this.hashes, index, last - index);
      System.arraycopy(this.table, (index + 1) << 1, this.table, index << 1, (last - index) << 1);
    }
    this.table[last << 1] = null;
    this.table[(last << 1) + 1] = null;
    this.size = last;
    return old;
  }

  public final int size() {
    return this.size;
  }

  public final boolean isEmpty() {
    return this.size == 0;
  }

  public final boolean containsKey(Object key) {
    return indexOf(key) >= 0;
  }

  public final boolean containsValue(Object value) {
    for (int i = 0; i < this.size; i++) {
      if (Objects.equals(value, this.table[(i << 1) + 1]))
        return true;
    }
    return false;
  }

  public final Object get(Object key) {
    int i = indexOf(key);
    return (i >= 0) ? this.table[(i << 1) + 1] : null;
  }

  /** Returns the previous value, or null if the key was absent. */
  public final Object put(Object key, Object value) {
    int i = indexOf(key);
    if (i >= 0)
      return setValueAt(i, value);
    i = ~i;
    if (this.size >= this.hashes.length) {
      int n = (this.size < 4) ? 4 : this.size + (this.size >> 1);
      this.hashes = Arrays.copyOf(this.hashes, n);
      this.table = Arrays.copyOf(this.table, n << 1);
    }
    if (i < this.size) {
      System.arraycopy(this.hashes, i, this.hashes, i + 1, this.size - i);
      System.arraycopy(this.table, i << 1, this.table, (i + 1) << 1, (this.size - i) << 1);
    }
    this.hashes[i] = (key == null) ? 0 : key.hashCode();
    this.table[i << 1] = key;
    this.table[(i << 1) + 1] = value;
    this.size++;
    return null;
  }

  /** Returns the removed value, or null if the key was absent. */
  public final Object remove(Object key) {
    int i = indexOf(key);
    if (i >= 0)
      return removeAt(i);
    return null;
  }

  public final void clear() {
    Arrays.fill(this.table, 0, this.size << 1, null);
    this.size = 0;
  }
}
