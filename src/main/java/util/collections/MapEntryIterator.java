package util.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

public final class MapEntryIterator implements Iterator, Map.Entry {
  public boolean valid;
  
  public final ArrayMap map;
  
  /**
   * Last index that may be reached; with size 3 it is 2, so next visits 0, 1 and 2.
   */
  public int end;
  
  /**
   * Index of the current entry, starting at -1 before the first next.
   */
  public int index;
  
  public MapEntryIterator(ArrayMap paramArrayMap) {
    this.map = paramArrayMap;
    this.end = paramArrayMap.size - 1;
    this.index = -1;
  }
  
  public final boolean equals(Object paramObject) {
    if (this.valid) {
      if (paramObject instanceof Map.Entry) {
        Map.Entry entry = (Map.Entry)paramObject;
        return Intrinsics.areEqual(entry.getKey(), this.map.keyAt(this.index)) && Intrinsics.areEqual(entry.getValue(), this.map.valueAt(this.index));
      } 
      return false;
    } 
    throw new IllegalStateException("This container does not support retaining Map.Entry objects");
  }
  
  public final Object getKey() {
    if (this.valid)
      return this.map.keyAt(this.index); 
    throw new IllegalStateException("This container does not support retaining Map.Entry objects");
  }
  
  public final Object getValue() {
    if (this.valid)
      return this.map.valueAt(this.index); 
    throw new IllegalStateException("This container does not support retaining Map.Entry objects");
  }
  
  public final boolean hasNext() {
    boolean bool;
    if (this.index < this.end) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  public final int hashCode() {
    if (this.valid) {
      int i;
      int j;
      Object object1 = this.map.keyAt(this.index);
      Object object2 = this.map.valueAt(this.index);
      if (object1 == null) {
        i = 0;
      } else {
        i = object1.hashCode();
      } 
      if (object2 == null) {
        j = 0;
      } else {
        j = object2.hashCode();
      } 
      // XOR of key and value hashes, with null as 0, as the Map.Entry contract requires.
      return i ^ j;
    } 
    throw new IllegalStateException("This container does not support retaining Map.Entry objects");
  }
  
  public final Object next() {
    if (hasNext()) {
      this.index++;
      this.valid = true;
      return this;
    } 
    throw new NoSuchElementException();
  }
  
  public final void remove() {
    if (this.valid) {
      // Index and end both drop by one, so the following next reads the same index again; valid is
      // cleared, so entry access throws until then.
      this.map.removeAt(this.index);
      this.index--;
      this.end--;
      this.valid = false;
      return;
    } 
    throw new IllegalStateException();
  }
  
  public final Object setValue(Object paramObject) {
    if (this.valid)
      return this.map.setValueAt(this.index, paramObject); 
    throw new IllegalStateException("This container does not support retaining Map.Entry objects");
  }
  
  /**
   * Goes through getKey and getValue, so it also throws when no entry is current.
   */
  public final String toString() {
    return getKey() + "=" + getValue();
  }
}
