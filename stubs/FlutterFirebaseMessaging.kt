// Plain stand-in for the messaging background service; its executor stands for the Dart isolate.
package io.flutter.plugins.firebase.messaging

import android.content.Intent
import java.util.concurrent.CountDownLatch

class FlutterFirebaseMessagingBackgroundService {
    // The background executor: takes the message and counts the latch down.
    object n {
        fun C(intent: Intent, latch: CountDownLatch) = latch.countDown()
    }
}
