package androidx.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.D_2
import androidx.lifecycle.F_2
import androidx.lifecycle.I_2
import androidx.lifecycle.K_2
import androidx.lifecycle.L_2
import app.tasks.PostTask
import base.CompatActivity
import kotlin.jvm.internal.Lambda

/**
 * Several activity-scoped factories merged into one function object; [kind] selects which one runs.
 */
class n_2(
    @JvmField val activity: CompatActivity,
    @JvmField val kind: Int,
) : Lambda<Any>(0), () -> Any {

    /**
     * Kind 0 reports the activity as fully drawn; kind 1 builds a v_2 whose callback is a kind-0
     * instance.
     */
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                activity.reportFullyDrawn()
                return Unit
            }
            1 -> {
                val owner: CompatActivity = activity
                val reportFullyDrawn = n_2(owner, 0)
                return v_2(owner.f_3, reportFullyDrawn)
            }
            2 -> {
                val owner = activity
                val dispatcher = G_2(d_2(owner, 1))
                // Below API 33 the dispatcher is returned without registering h_2.
                if (Build.VERSION.SDK_INT >= 33) {
                    // Off the main thread the registration is posted to the main looper, but the
                    // dispatcher is returned at once, before that post has run.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // Registration has to happen on the main thread.
                        Handler(Looper.getMainLooper()).post(PostTask(owner, 1, dispatcher))
                    } else {
                        owner.a.a(h_2(dispatcher, owner))
                    }
                }
                return dispatcher
            }
            else -> {
                val owner: L_2 = activity
                val initializers = ArrayList<I.d_2>()
                initializers.add(I.d_2(F_2::class.java))
                val factory = A.d_2(*initializers.toTypedArray())
                val store: K_2 = owner.b()
                val extras: I.b_2
                // Extras are filled only for an androidx.lifecycle.h_2 owner; any other owner gets
                // I.a_2.b unchanged.
                if (owner is androidx.lifecycle.h_2) {
                    val ownerActivity: Activity = owner as CompatActivity
                    val mutableExtras = I.c(I.a_2.b)
                    extras = mutableExtras
                    val values = mutableExtras.a
                    // getApplication() can be null before the activity is attached; the key is
                    // then left out rather than stored as null.
                    if (ownerActivity.application != null) {
                        val application: Application = ownerActivity.application
                        values.put(I_2.a, application)
                    }
                    values.put(D_2.a, ownerActivity)
                    values.put(D_2.b, ownerActivity)
                    val intent: Intent? = ownerActivity.intent
                    val arguments: Bundle? = intent?.extras
                    // The arguments key is set only when an intent with extras exists.
                    if (arguments != null) {
                        values.put(D_2.c, arguments)
                    }
                } else {
                    extras = I.a_2.b
                }
                return A.o_2(store, factory, extras)
                    .g("androidx.lifecycle.internal.SavedStateHandlesVM", F_2::class.java)
            }
        }
    }
}
