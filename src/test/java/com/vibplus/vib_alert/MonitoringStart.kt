/*
 * Drives MonitoringService by hand against a real backend for a set time, reporting notifications
 * whenever they change.
 */
package com.vibplus.vib_alert

import android.content.Intent

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The start, not a test: runs the service with its extras from -D properties and prints each
// notification (id: title — text) as it appears, for -Dseconds.
@RunWith(RobolectricTestRunner::class)
class MonitoringStart {
    @Test
    fun run() {
        val intent = Intent()
        // An unset property puts a null extra, and a null token makes the service stop itself at
        // once.
        for (name in listOf("token", "device_uuid", "push_token", "backend_url")) intent.putExtra(name, System.getProperty(name))
        val controller = Robolectric.buildService(MonitoringService::class.java, intent).create().startCommand(0, 1)
        val seen = HashMap<Int, String>()
        val end = System.currentTimeMillis() + 1000L * System.getProperty("seconds", "60").toInt()
        while (System.currentTimeMillis() < end) {
            // put returns the previous text, so a line prints only for a new id or changed text;
            // 9501, for example, prints twice, first connecting and then connected.
            for ((id, line) in shown(controller.get())) if (seen.put(id, line) != line) println("$id: $line")
            Thread.sleep(200)
        }
        controller.destroy()
    }
}
