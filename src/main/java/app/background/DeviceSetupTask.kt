/*
 * Runs one of two setup jobs chosen by kind, casting owner, data and extra to the types that
 * branch expects. Kind 0 posts a JSON device record to the backend's device endpoint, using the
 * token in extra as the credential, and shows a status notification on a 2xx reply. Any other kind
 * builds registration options from the options object and passes them with key to V0.g_2.h. It
 * then hands source the value IoUtils.await returns for a task filled by a job on the Firebase
 * plugin's cached thread pool, or the exception that stopped it.
 */
package app.background

import util.IoUtils

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Looper

import com.vibplus.vib_alert.MonitoringService

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

// Registers the device with the backend (kind 0) or initializes a Firebase app (other kinds).
class DeviceSetupTask(val owner: Any, val data: Any, val key: String, val extra: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // These casts run before the try, so a mismatched argument throws
                // ClassCastException out of run() instead of being swallowed.
                val service = owner as MonitoringService
                val session = data as o2.o_2
                val token = extra as String
                // Declared outside the try so that finally can disconnect any connection that was
                // opened, even when the write or the response read fails.
                var conn: HttpURLConnection? = null
                try {
                    val payload = JSONObject().apply {
                        put("device_uuid", session.f)
                        put("platform", "android")
                        // trim drops the joining space when one part is empty, e.g. an empty
                        // manufacturer and model "Pixel" give "Pixel" rather than " Pixel".
                        put("device_name", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
                        // versionName can be null, and orEmpty sends an empty string in that case.
                        put("app_version", service.packageManager.getPackageInfo(service.packageName, 0).versionName.orEmpty())
                        // The push token is key, while the separate token in extra only
                        // authenticates the request.
                        put("push_token", key)
                        put("notifications_enabled", true)
                        put("os_name", "Android ${Build.VERSION.RELEASE}")
                    }
                    conn = (URL("${service.backendUrl}/api/v1/index.php?action=device").openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"
                        // With 15000 ms limits, a stalled backend ends the run through the
                        // exception that the empty catch swallows.
                        connectTimeout = 15000
                        readTimeout = 15000
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json")
                        setRequestProperty("Accept", "application/json")
                        setRequestProperty("Authorization", "Bearer $token")
                        setRequestProperty("X-VIB-Token", token)
                    }
                    // Kotlin's toByteArray encodes the body as UTF-8, and use closes the stream
                    // even if the write throws.
                    conn.outputStream.use { it.write(payload.toString().toByteArray()) }
                    // A non-2xx result skips the notification; finally still disconnects.
                    if (conn.responseCode in 200..299) {
                        val nm = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Posting with the same id, 9501, replaces an earlier notification with
                        // that id rather than adding a second one.
                        nm.notify(9501, service.buildNotification("Connecté — surveillance active"))
                    }
                } catch (ignored: Exception) {
                } finally {
                    conn?.disconnect()
                }
            }
            else -> {
                // This branch reinterprets data, extra and owner, and its casts also precede the
                // try.
                val options = data as X1.g_2
                val source = extra as U0.j_2<Any?>
                val firebase = owner as X1.d_2
                try {
                    val apiKey = options.a
                    E0.o_2.c(apiKey, "ApiKey must be set.")
                    val applicationId = options.b
                    E0.o_2.c(applicationId, "ApplicationId must be set.")
                    val registrationOptions = V0.h_2(
                        applicationId,
                        apiKey,
                        options.f,
                        options.i,
                        options.c,
                        options.g,
                        options.d
                    )
                    try {
                        // Looper.prepare throws when the thread already has a Looper, and the
                        // empty catch lets a thread that is run again continue.
                        Looper.prepare()
                    } catch (ignored: Exception) {
                    }
                    val authDomain = options.e
                    // Only a non-null auth domain is written under key, so a null leaves any
                    // earlier entry for that key in place.
                    if (authDomain != null) X1.d_2.h[key] = authDomain
                    val app = V0.g_2.h(registrationOptions, firebase.f, key)
                    val internalTask = U0.j_2<X1.h_2>()
                    FlutterFirebasePlugin.cachedThreadPool.execute(X1.c_2(firebase, app, internalTask, 0))
                    // Any exception from the option reads, the registration or the await is passed
                    // to source.a rather than escaping run().
                    source.b(IoUtils.await(internalTask.a))
                } catch (e: Exception) {
                    source.a(e)
                }
            }
        }
    }
}
