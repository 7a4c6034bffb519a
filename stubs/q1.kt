// Stand-ins for the supplier and intent handler that callers hand in.
package q1

import android.content.Intent

fun interface r_2 { fun a(): Any? }

fun interface k_2 { fun a(intent: Intent) }
