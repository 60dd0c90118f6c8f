package util.collections;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * A live view of the map's values. Removing a value drops its whole entry; adding is unsupported
 * because a value alone carries no key.
 */
public final class ValuesView extends AbstractCollection {
  public final ArrayMap map;

  public ValuesView(ArrayMap map) {
    this.map = map;
  }

  public final Iterator iterator() {
    return new IndexedIterator(this.map, 1);
  }

  public final int size() {
    return this.map.size;
  }
}
