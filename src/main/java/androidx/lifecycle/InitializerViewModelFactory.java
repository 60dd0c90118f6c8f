/*
 * Creates a model by reflection, but only for a class that one of its initializers names.
 */
package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.ViewModelInitializer;

/** Model factory: creates the model whose initializer names its class. */
public final class InitializerViewModelFactory {
    public final ViewModelInitializer[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer... initializers) {
        this.initializers = initializers;
    }

    /**
     * Classes are matched by identity, so a subclass of a listed class throws
     * IllegalArgumentException; a match is built through its no-argument constructor, and extras
     * are not read.
     */
    public final Object create(Class cls, CreationExtras extras) {
        for (ViewModelInitializer initializer : initializers) {
            if (initializer.clazz == cls) {
                try {
                    return cls.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // Reflection failures are rethrown unchecked.
                    throw new RuntimeException("Cannot create an instance of " + cls, e);
                }
            }
        }
        throw new IllegalArgumentException("No initializer set for given class " + cls.getName());
    }
}
