/*
 * Starts stubs/backend.py as a child process with port 0, the expected token and a temporary JSON
 * file of notifications, then reads its stdout line by line. The first line ends with the port,
 * and each later line describes a registered device. The shown function maps each active
 * notification id to its title and text.
 */
package com.vibplus.vib_alert

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

import java.io.File

// Runs stubs/backend.py on a free port, serving the notifications written to file.
class Backend(token: String, notifications: String) : AutoCloseable {
    val file: File = File.createTempFile("notifications", ".json").apply { writeText(notifications) }
    private val process = ProcessBuilder("python3", "stubs/backend.py", "0", token, file.path).start()
    private val output = process.inputStream.bufferedReader()
    val url = "http://127.0.0.1:" + output.readLine().substringAfterLast(' ')

    // The next device that the backend registered.
    fun device(): String = output.readLine()

    override fun close() {
        process.destroy()
        file.delete()
    }
}

// The notifications shown, by id: "title — text".
fun shown(context: Context) = context.getSystemService(NotificationManager::class.java)!!.activeNotifications.associate {
    it.id to it.notification.extras.run { "${getCharSequence(Notification.EXTRA_TITLE)} — ${getCharSequence(Notification.EXTRA_TEXT)}" }
}
