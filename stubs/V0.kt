// Stand-in for the Firebase app registry: app options and named apps.
package V0

import android.content.Context

data class h_2(
    val a: String?, val b: String?, val c: String?, val d: String?,
    val e: String?, val f: String?, val g: String?,
)

class g_2 private constructor(val name: String, val options: h_2) {
    // Deletes this app, so that it can no longer be found.
    fun b() = synchronized(apps) { check(apps.remove(name, this)) { "App $name was deleted" } }

    companion object {
        private val apps = HashMap<String, g_2>()

        fun h(options: h_2, context: Context, name: String) = synchronized(apps) {
            check(name !in apps) { "App $name already exists" }
            g_2(name, options).also { apps[name] = it }
        }

        fun e(name: String) = synchronized(apps) { apps[name] ?: throw IllegalStateException("App $name does not exist") }
    }
}
