// Stand-in for the resolvable future base: holds its value (l for null, a Failure for an
// exception), set at most once; done opens when it completes.
package n

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

open class h_2<V> {
    val value = AtomicReference<Any?>()
    val done = CountDownLatch(1)

    class Failure(val e: Throwable)

    object k {
        fun d(future: h_2<*>, expect: Any?, update: Any?) = future.value.compareAndSet(expect, update)
    }

    companion object {
        val l = Any()

        fun c(future: h_2<*>) = future.done.countDown()
    }
}
