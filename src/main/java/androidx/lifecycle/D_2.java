package androidx.lifecycle;

/** Creation-extras keys: a the saved-state owner, b the model-store owner, c the arguments. */
public final class D_2 {
    public static final Object a = new Object();
    public static final Object b = new Object();
    public static final Object c = new Object();
}
