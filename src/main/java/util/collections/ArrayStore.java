package util.collections;

/** An array-backed set; IndexedIterator walks it in mode 2. */
public final class ArrayStore {
  public Object[] array = new Object[0];

  public int size;

  /** Removes element index, shifting the later elements down; returns it. */
  public final Object removeAt(int index) {
    Object old = this.array[index];
    int last = this.size - 1;
    if (index < last)
      System.arraycopy(this.array, index + 1, this.array, index, last - index);
    this.array[last] = null;
    this.size = last;
    return old;
  }
}
