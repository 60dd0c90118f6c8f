package g0;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/** A random first value from 65536 up, then each next one is a applied to the previous. */
public final class c implements Sequence<Object> {
    public final Function1<Object, Object> a;

    public c(Function1<Object, Object> function1) {
        this.a = function1;
    }

    @Override
    public final Iterator<Object> iterator() {
        return new b_2(this);
    }
}
