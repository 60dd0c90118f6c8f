/*
 * Runs one of three posted actions, chosen by kind, with target and arg cast to what that kind
 * needs; any other kind does nothing.
 */
package app.tasks;

import android.content.Context;
import android.widget.Toast;

import androidx.activity.BackInvokedObserver;
import androidx.activity.OnBackPressedDispatcher;

import base.CompatActivity;

import kotlin.jvm.functions.Function0;

/**
 * Kind 1 adds the back dispatcher's observer to the activity, kind 3 runs a posted task, kind 4
 * shows a short toast.
 */
public final class PostTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object arg;

    public PostTask(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            // ActivityValueFactory posts this off the main thread, so the observer is added on the
            // main thread.
            case 1:
                CompatActivity activity = (CompatActivity) target;
                activity.lifecycle.addObserver(new BackInvokedObserver((OnBackPressedDispatcher) arg, activity));
                return;
            case 3:
                ((Function0) arg).invoke();
                return;
            case 4:
                // target must be a Context and arg the message String, or the casts throw
                // ClassCastException.
                Toast.makeText((Context) target, (String) arg, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
