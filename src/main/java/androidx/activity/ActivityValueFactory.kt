/*
 * Builds, per kind, one of an activity's objects: a fully-drawn report, a FullyDrawnReporter, an
 * OnBackPressedDispatcher, or the SavedStateHandlesVM model. Kind 1 wraps a new kind-0 instance,
 * so the reporter's function calls back into this class. Kind 2 links the dispatcher to the
 * window's back-invoked dispatcher through a BackInvokedObserver. The activity's lifecycle runs
 * that observer once the activity is created. Every other kind takes the model path, which reads
 * and writes the activity's ViewModelStore.
 */
package androidx.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModelFactory
import androidx.lifecycle.CreationExtrasKeys
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.InitializerViewModelFactory
import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.EmptyCreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.ViewModelInitializer
import app.tasks.PostTask
import base.CompatActivity
import kotlin.jvm.internal.Lambda

/**
 * Several activity-scoped factories merged into one function object; [kind] selects which one runs.
 */
class ActivityValueFactory(
    @JvmField val activity: CompatActivity,
    @JvmField val kind: Int,
) : Lambda<Any>(0), () -> Any {

    /**
     * Kind 0 reports the activity as fully drawn; kind 1 builds a FullyDrawnReporter calling a kind-0
     * instance.
     */
    override fun invoke(): Any {
        // Any kind outside 0 to 2 falls to else, so kind 3 or -1 both yield the model.
        when (kind) {
            0 -> {
                activity.reportFullyDrawn()
                // Unit is returned only because invoke must return Any.
                return Unit
            }
            1 -> {
                val owner: CompatActivity = activity
                val reportFullyDrawn = ActivityValueFactory(owner, 0)
                return FullyDrawnReporter(owner.fullyDrawnExecutor, reportFullyDrawn)
            }
            2 -> {
                val owner = activity
                // The fallback runs the activity's defaultOnBackPressed whenever no callback has
                // been added to the dispatcher.
                val dispatcher = OnBackPressedDispatcher(DefaultBackCallback(owner, 1))
                // Below API 33 the dispatcher is returned without registering BackInvokedObserver.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // Registration has to happen on the main thread.
                        Handler(Looper.getMainLooper()).post(PostTask(owner, 1, dispatcher))
                    } else {
                        // ActivityLifecycle.addObserver calls onCreated at once if the activity is
                        // already created, else queues the observer until markCreated.
                        owner.lifecycle.addObserver(BackInvokedObserver(dispatcher, owner))
                    }
                }
                return dispatcher
            }
            else -> {
                val owner: ViewModelStoreOwner = activity
                val initializers = ArrayList<ViewModelInitializer>()
                // A single initializer, for SavedStateHandlesVM, is all the factory gets.
                initializers.add(ViewModelInitializer(SavedStateHandlesVM::class.java))
                val factory = InitializerViewModelFactory(*initializers.toTypedArray())
                val store: ViewModelStore = owner.viewModelStore
                val extras: CreationExtras
                // Extras are filled only for a HasDefaultViewModelProviderFactory owner; any other
                // owner gets EmptyCreationExtras.INSTANCE unchanged.
                if (owner is HasDefaultViewModelProviderFactory) {
                    // The cast holds because this owner is the activity itself.
                    val ownerActivity: Activity = owner as CompatActivity
                    // The new extras copy the empty instance's map, so puts below never touch
                    // EmptyCreationExtras.INSTANCE.
                    val mutableExtras = MutableCreationExtras(EmptyCreationExtras.INSTANCE)
                    extras = mutableExtras
                    val values = mutableExtras.map
                    if (ownerActivity.application != null) {
                        val application: Application = ownerActivity.application
                        values.put(AndroidViewModelFactory.APPLICATION_KEY, application)
                    }
                    values.put(CreationExtrasKeys.SAVED_STATE_REGISTRY_OWNER, ownerActivity)
                    values.put(CreationExtrasKeys.VIEW_MODEL_STORE_OWNER, ownerActivity)
                    val intent: Intent? = ownerActivity.intent
                    // A null intent or an intent with no extras leaves DEFAULT_ARGS unset.
                    val arguments: Bundle? = intent?.extras
                    if (arguments != null) {
                        values.put(CreationExtrasKeys.DEFAULT_ARGS, arguments)
                    }
                } else {
                    extras = EmptyCreationExtras.INSTANCE
                }
                // If the store already holds a SavedStateHandlesVM under this key, get returns it,
                // so repeated calls give one instance. Otherwise factory.create makes one, and it
                // replaces whatever was stored there.
                return ViewModelProvider(store, factory, extras)
                    .get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM::class.java)
            }
        }
    }
}
