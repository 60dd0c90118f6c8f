package base

import kotlin.random.Random

class RequestCodeIterator(@JvmField val sequence: RequestCodeSequence) : Iterator<Any> {
    @JvmField
    var value: Any? = null

    // -2 for initial unknown, -1 for next unknown, 0 for done, 1 for continue
    @JvmField
    var state: Int = -2

    /**
     * The first value is random; then each is sequence.next of the previous value. state always
     * ends at 1, so hasNext() only ever returns true.
     */
    fun computeNext() {
        value = if (state == -2) {
            Random.Default.nextInt(2147418112) + 65536
        } else {
            val nextFunction: (Any) -> Any = sequence.next
            nextFunction(value!!)
        }
        state = 1
    }

    override operator fun hasNext(): Boolean {
        if (state < 0) {
            computeNext()
        }
        return state == 1
    }

    override operator fun next(): Any {
        if (state < 0) {
            computeNext()
        }
        if (state == 0) throw NoSuchElementException()
        val result = value as Any
        // Marks the next value as unknown, so it is computed only when asked for.
        state = -1
        return result
    }
}
