package base;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/** A random first value from 65536 up, then each next one is next applied to the previous. */
public final class RequestCodeSequence implements Sequence<Object> {
    public final Function1<Object, Object> next;

    public RequestCodeSequence(Function1<Object, Object> function1) {
        this.next = function1;
    }

    @Override
    public final Iterator<Object> iterator() {
        return new RequestCodeIterator(this);
    }
}
