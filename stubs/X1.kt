// Stand-in for the Flutter Firebase core plugin: the plugin, its app options and its answer.
package X1

import android.content.Context

class d_2(val f: Context) {
    companion object {
        // Custom auth domain of each app, by app name.
        val h = HashMap<String, String>()
    }
}

data class g_2(
    val a: String?, val b: String?, val c: String?, val d: String?,
    val e: String?, val f: String?, val g: String?, val i: String?,
)

data class h_2(val name: String, val options: g_2)

// Kind 0 completes task with the app's name and options.
class c_2(plugin: d_2, val app: V0.g_2, val task: U0.j_2<h_2>, kind: Int) : Runnable {
    override fun run() {
        val o = app.options
        task.b(h_2(app.name, g_2(o.b, o.a, o.e, o.g, d_2.h[app.name], o.c, o.f, o.d)))
    }
}
