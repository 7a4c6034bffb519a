// Stand-ins for the executor's thread settings, future and completer.
package Z0

import android.os.StrictMode

class a_2(val c: Int, val d: StrictMode.ThreadPolicy?)

class j_2<T> : n.h_2<T>()

class h_2 {
    val f = j_2<Any?>()

    fun k(e: Throwable) {
        if (n.h_2.k.d(f, null, n.h_2.Failure(e))) n.h_2.c(f)
    }
}
