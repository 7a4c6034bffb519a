// Stand-ins for the lazy set and the optional provider of the component runtime.
package Y0

// Lazy set: providers wait in a while the set b does not exist yet.
class n_2 {
    val a = mutableListOf<j1.a_2<Any>>()
    var b: MutableSet<Any>? = null
}

// Optional provider: a waits for the provider b, which starts as d.
class o_2(var a: I1.l_2?) {
    var b: j1.a_2<*> = d

    companion object {
        val d = j1.a_2<Any?> { null }
    }
}
