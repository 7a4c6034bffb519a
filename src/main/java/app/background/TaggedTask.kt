/*
 * Dispatches on kind to one of eleven numbered actions or a default, casting first and second to
 * what that action needs, so a wrong pairing throws ClassCastException from run(). Kinds 9 and 2
 * pass a result to a U0.j_2's b or pass the caught exception to its a. Kind 0 fetches urgent
 * notifications from the backend and starts an alert once per new id, keeping the last id it
 * handled in shared preferences. Kind 1 schedules a randomly delayed post to the main thread, and
 * any unlisted kind finishes a JobScheduler job. The secondary constructor builds kind 2.
 */
package app.background

import util.IoUtils

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StrictMode

import androidx.profileinstaller.ProfileInstallerInitializer

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.vibplus.vib_alert.MonitoringService

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService

import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

import org.json.JSONObject

// Runs one of several small background actions, selected by kind.
class TaggedTask(val kind: Int, val first: Any, val second: Any) : Runnable {
    override fun run() {
        when (kind) {
            10 -> (first as A0.v_2).b(second as Typeface)
            9 -> {
                val source = second as U0.j_2<Any?>
                val supplier = first as q1.r_2
                try {
                    // An exception from supplier.a() goes to source.a, so a failing supplier is
                    // reported rather than thrown.
                    source.b(supplier.a())
                } catch (e: Exception) {
                    source.a(e)
                }
            }
            8 -> (first as q1.k_2).a(second as Intent)
            7 -> {
                val callable = first as Callable<*>
                val promise = second as Z0.h_2
                try {
                    val computed = callable.call()
                    // The call below passes null as the expected current value, and a null result
                    // is replaced by n.h_2.l before it is passed.
                    val future = promise.f
                    // Completes the future only if it has no value yet.
                    if (n.h_2.k.d(future, null, computed ?: n.h_2.l)) n.h_2.c(future)
                } catch (e: Exception) {
                    // An exception from the callable goes to promise.k instead of escaping run().
                    promise.k(e)
                }
            }
            6 -> {
                val settings = first as Z0.a_2
                // The priority and the optional StrictMode policy are set on the current thread
                // before the wrapped Runnable runs, and they are not restored afterward.
                Process.setThreadPriority(settings.c)
                settings.d?.let { policy -> StrictMode.setThreadPolicy(policy) }
                (second as Runnable).run()
            }
            5 -> FlutterFirebaseMessagingBackgroundService.n.C(first as Intent, second as CountDownLatch)
            4 -> {
                val lazySet = first as Y0.n_2
                val provider = second as j1.a_2<Any>
                // Under the lock, a null lazySet.b means the provider is queued in lazySet.a;
                // otherwise its value is added at once.
                synchronized(lazySet) { if (lazySet.b == null) lazySet.a.add(provider) else lazySet.b!!.add(provider.get()) }
            }
            3 -> {
                val holder = first as Y0.o_2
                val provider = second as j1.a_2<Any>
                // Only a holder whose b still equals the value d accepts a provider; a second call
                // throws.
                if (holder.b != Y0.o_2.d) throw IllegalStateException("provide() can be called only once.")
                // Reading and clearing a and storing provider happen under one lock, so code
                // synchronized on holder sees both changes or neither.
                var listener: I1.l_2?
                synchronized(holder) {
                    listener = holder.a
                    holder.a = null
                    holder.b = provider
                }
                // The previous handler must still have been set; it receives the new provider.
                listener!!.a(provider)
            }
            0 -> {
                // Fetches the latest urgent notification and starts the alert when it is new.
                val service = first as MonitoringService
                val token = second as String
                // The query asks for up to 10 notifications, but only the first element of the
                // array is examined below.
                val urgentUrl = "${service.backendUrl}/api/v1/index.php?action=urgent_notifications&limit=10"
                var conn: HttpURLConnection? = null
                try {
                    conn = (URL(urgentUrl).openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                        // A timeout after 12000 ms throws, the empty catch swallows it, and
                        // finally still disconnects.
                        connectTimeout = 12000
                        readTimeout = 12000
                        setRequestProperty("Accept", "application/json")
                        setRequestProperty("Authorization", "Bearer $token")
                        setRequestProperty("X-VIB-Token", token)
                    }
                    // A return inside the try still runs finally, so every exit path disconnects
                    // the connection.
                    if (conn.responseCode !in 200..299) return
                    val raw = conn.inputStream.bufferedReader().use { it.readText() }
                    // A missing or non-array notifications field, an empty array or a non-object
                    // first entry each end the run silently, and unparseable JSON throws and is
                    // swallowed.
                    val notifications = JSONObject(raw).optJSONArray("notifications") ?: return
                    if (notifications.length() == 0) return
                    val latest = notifications.optJSONObject(0) ?: return
                    // optLong falls back to 0 for an absent or non-numeric id, which the next
                    // check rejects like any id of 0 or less.
                    val id = latest.optLong("id", 0L)
                    if (id <= 0L) return
                    val prefs = service.getSharedPreferences("vib_alert_native", Context.MODE_PRIVATE)
                    // This check suppresses repeats: if 42 is stored, a response whose first entry
                    // is again 42 returns here, while 43 goes on.
                    if (prefs.getLong("last_notification_id", 0L) == id) return
                    val data = mutableMapOf<String, String>(
                        "notification_id" to id.toString(),
                        "title" to latest.optString("title", "Sentinel"),
                        "body" to latest.optString("body", "Alerte urgente"),
                    )
                    // Payload entries are copied after the fixed fields, so a payload key named
                    // title, body or notification_id overwrites them, and each value is stored as
                    // its toString form.
                    latest.optJSONObject("payload")?.let { payload ->
                        val keys = payload.keys()
                        while (keys != null && keys.hasNext()) {
                            val key = keys.next()
                            val value = payload.opt(key)
                            data[key] = value?.toString().orEmpty()
                        }
                    }
                    // The id is saved before the alert starts, so if startIncomingAlert throws,
                    // the same id is still skipped next time.
                    prefs.edit().putLong("last_notification_id", id).apply()
                    IoUtils.startIncomingAlert(service.applicationContext, data)
                } catch (ignored: Exception) {
                } finally {
                    conn?.disconnect()
                }
            }
            1 -> {
                val profileInstaller = first as ProfileInstallerInitializer
                val context = second as Context
                // From API 28 the handler comes from Q.i_2.a with the main looper, and older
                // versions use a plain Handler on that looper.
                val handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Q.i_2.a(Looper.getMainLooper()) else Handler(Looper.getMainLooper())
                // nextInt gives 0 to 999, so the delay is 5000 to 5999 ms.
                val delayMs = 5000L + Random().nextInt(1000)
                // The posted runnable receives the context and 0 and runs on the main thread once
                // the delay has passed.
                handler.postDelayed(Q.f_2(context, 0), delayMs)
            }
            2 -> {
                val appName = second as String
                val source = first as U0.j_2<Any?>
                try {
                    // An exception from V0.g_2.e goes to source.a, but an IllegalStateException
                    // from app.b() is ignored, and source still receives null.
                    val app = V0.g_2.e(appName)
                    try {
                        app.b()
                    } catch (ignored: IllegalStateException) {
                    }
                    source.b(null)
                } catch (e: Exception) {
                    source.a(e)
                }
            }
            else -> {
                // Every kind not listed above lands here, and passing false to jobFinished tells
                // the scheduler not to reschedule the job.
                val job = first as JobInfoSchedulerService
                val jobParams = second as JobParameters
                job.jobFinished(jobParams, false)
            }
        }
    }

    /**
     * Builds kind 2 with source as first and appName as second.
     */
    constructor(appName: String, source: U0.j_2<*>) : this(2, source, appName)
}
