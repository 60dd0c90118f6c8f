package widget;

import android.graphics.Typeface;

/** Receives a loaded typeface. */
public interface FontTarget {
    void onTypefaceLoaded(Typeface typeface);
}
