package views;

import widget.FontTarget;

/** Holds the target that DispatchRunnable tag 3 hands a loaded typeface to; may be null. */
public final class FontTargetHolder {
    public FontTarget listener;
}
