package g0

import kotlin.random.Random

class b_2(@JvmField val c_2: c) : Iterator<Any> {
    @JvmField
    var a: Any? = null

    // -2 for initial unknown, -1 for next unknown, 0 for done, 1 for continue
    @JvmField
    var b: Int = -2

    /**
     * The first value is random; each later one is c_2.a applied to the previous value. b always
     * ends at 1, so hasNext() only ever returns true.
     */
    fun a() {
        a = if (b == -2) {
            Random.Default.nextInt(2147418112) + 65536
        } else {
            val nextFunction: (Any) -> Any = c_2.a
            nextFunction(a!!)
        }
        b = 1
    }

    override operator fun hasNext(): Boolean {
        if (b < 0) {
            a()
        }
        return b == 1
    }

    override operator fun next(): Any {
        if (b < 0) {
            a()
        }
        if (b == 0) throw NoSuchElementException()
        val result = a as Any
        // Marks the next value as unknown, so it is computed only when asked for.
        b = -1
        return result
    }
}
