package androidx.lifecycle.viewmodel;

/** Initializer for the model class clazz. */
public final class ViewModelInitializer {
    public final Class clazz;

    public ViewModelInitializer(Class cls) {
        this.clazz = cls;
    }
}
