// Stand-ins for the profile installer's handler helper and its profile write.
package Q

import android.content.Context
import android.os.Handler
import android.os.Looper

object i_2 {
    fun a(looper: Looper): Handler = Handler.createAsync(looper)
}

// Plain stand-in: the device's profile write is not done here.
class f_2(val context: Context, val kind: Int) : Runnable {
    override fun run() {}
}
