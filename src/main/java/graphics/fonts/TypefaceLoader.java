/*
 * Holds a lock object next to a static volatile instance field: mode 1 makes a plain Object lock
 * and a four-thread pool built with PoolThreadFactory, while any other mode nests a new mode-1
 * loader as the lock.
 */
package graphics.fonts;

import java.util.concurrent.Executors;

import common.SharedBase;

public final class TypefaceLoader extends SharedBase {
  public static volatile TypefaceLoader instance;

  public final Object lock;
  
  public TypefaceLoader(int mode) {
    super(0);
    switch (mode) {
      case 1:
        lock = new Object();
        Executors.newFixedThreadPool(4, new PoolThreadFactory());
        return;
      default:
        // any other mode delegates to a fresh mode-1 instance
        lock = new TypefaceLoader(1);
        return;
    }
  }
}
