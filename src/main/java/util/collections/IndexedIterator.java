/*
 * Walks a collection by index: mode 0 yields ArrayMap keys, mode 1 ArrayMap values, and any other
 * mode the array of an ArrayStore. count is the size taken at construction and is lowered on each
 * remove, so changes made outside this iterator are not seen.
 */
package util.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMutableIterator;

public final class IndexedIterator implements Iterator, KMutableIterator {
  public Object collection;
  
  public int count;
  
  // 0: map keys, 1: map values, otherwise elements of an ArrayStore
  public int mode;
  
  /**
   * Index of the next element to return.
   */
  public int offset;
  
  /**
   * Set by next and cleared by remove, so remove works once per next.
   */
  public boolean canRemove;
  
  public IndexedIterator(int paramInt) {
    this.count = paramInt;
  }
  
  public final boolean hasNext() {
    boolean bool;
    if (this.offset < this.count) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  public final Object next() {
    if (hasNext()) {
      Object object;
      int i = this.offset;
      switch (this.mode) {
        case 0:
          object = ((ArrayMap)this.collection).keyAt(i);
          break;
        case 1:
          object = ((ArrayMap)this.collection).valueAt(i);
          break;
        default:
          object = ((ArrayStore)this.collection).array[i];
          break;
      } 
      this.offset++;
      this.canRemove = true;
      return object;
    } 
    throw new NoSuchElementException();
  }
  
  public final void remove() {
    if (this.canRemove) {
      // After next returned index 2, offset is 3; removal deletes index 2 and sets offset back to
      // 2, so the next read uses that index again.
      int i = this.offset - 1;
      this.offset = i;
      switch (this.mode) {
        default:
          ((ArrayStore)this.collection).removeAt(i);
          break;
        // Key and value modes both remove the whole entry at the index.
        case 0:
          ((ArrayMap)this.collection).removeAt(i);
          break;
        case 1:
          ((ArrayMap)this.collection).removeAt(i);
          break;
      } 
      this.count--;
      this.canRemove = false;
      return;
    } 
    throw new IllegalStateException("Call next() before removing an element.");
  }
  
  public IndexedIterator(ArrayStore paramArrayStore) {
    this(paramArrayStore.size);
    this.mode = 2;
    this.collection = paramArrayStore;
  }
  
  public IndexedIterator(ArrayMap paramArrayMap, int paramInt) {
    this(paramArrayMap.size);
    this.mode = paramInt;
    this.collection = paramArrayMap;
  }
}
