// Stand-in for the font callback that callers hand in.
package A0

import android.graphics.Typeface

fun interface v_2 { fun b(typeface: Typeface) }
