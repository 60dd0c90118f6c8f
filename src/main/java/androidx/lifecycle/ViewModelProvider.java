package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

/** Gets models from a store, creating them with the factory. */
public final class ViewModelProvider {
    public final ViewModelStore store;
    public final InitializerViewModelFactory factory;
    public final CreationExtras extras;

    public ViewModelProvider(ViewModelStore store, InitializerViewModelFactory factory, CreationExtras extras) {
        this.store = store;
        this.factory = factory;
        this.extras = extras;
    }

    // The model of class cls under key, created and stored when absent.
    public final Object get(String key, Class cls) {
        Object model = store.map.get(key);
        if (cls.isInstance(model)) {
            return model;
        }
        model = factory.create(cls, extras);
        store.map.put(key, model);
        return model;
    }
}
