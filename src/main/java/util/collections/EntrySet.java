package util.collections;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * A live view of the map's entries, iterated by MapEntryIterator. Removal and clear write through
 * to the map; adding is unsupported.
 */
public final class EntrySet extends AbstractSet {
  public final ArrayMap map;

  public EntrySet(ArrayMap map) {
    this.map = map;
  }

  public final Iterator iterator() {
    return new MapEntryIterator(this.map);
  }

  public final int size() {
    return this.map.size;
  }
}
