package androidx.lifecycle;

/** Creation-extras keys: the saved-state owner, the model-store owner and the arguments. */
public final class CreationExtrasKeys {
    public static final Object SAVED_STATE_REGISTRY_OWNER = new Object();
    public static final Object VIEW_MODEL_STORE_OWNER = new Object();
    public static final Object DEFAULT_ARGS = new Object();
}
