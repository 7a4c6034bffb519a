/*
 * Checks MonitoringService end to end against a live backend.py process. A good token registers
 * the device and turns polled alerts into notifications. A null or wrong token leaves only the
 * connecting notification, and a repeated top alert id is not shown again.
 */
package com.vibplus.vib_alert

import app.background.DeviceSetupTask
import app.background.TaggedTask

import android.app.NotificationManager
import android.content.Intent

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonitoringServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)!!

    /**
     * Runs onCreate and onStartCommand on the test thread; the executor then runs setup and
     * polling on its own thread.
     */
    private fun start(backend: Backend, token: String?) =
        Robolectric.buildService(MonitoringService::class.java, Intent().putExtra("token", token).putExtra("device_uuid", "uuid-1")
            .putExtra("push_token", "push-1").putExtra("backend_url", backend.url)).create().startCommand(0, 1)

    @Test
    fun startRegistersDeviceThenPollsAlerts(): Unit = Backend("secret", """[{"id": 4, "title": "Incendie", "body": "Salon"}]""").use { backend ->
        val controller = start(backend, "secret")
        assertEquals(9501, shadowOf(controller.get()).lastForegroundNotificationId)
        // Blocks until the backend prints the registration that the setup task sent.
        val device = JSONObject(backend.device())
        assertEquals(listOf("uuid-1", "push-1", "android", "1.0", true),
            listOf("device_uuid", "push_token", "platform", "app_version", "notifications_enabled").map(device::get))
        // Waits up to 10 seconds, checking every 50 ms, for the tasks running on the executor's
        // thread.
        val end = System.currentTimeMillis() + 10000
        while (shown(app) != mapOf(9501 to "VIB Alert — Connecté — surveillance active", 4 to "Incendie — Salon")) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
        controller.destroy()
    }

    @Test
    fun refusedOrMissingTokenShowsNothing(): Unit = Backend("secret", """[{"id": 4}]""").use { backend ->
        assertTrue(shadowOf(start(backend, null).get()).isStoppedBySelf)
        val service = start(backend, "wrong").get()
        // Running setup and a poll on the test thread with the wrong token settles their outcome
        // before the assertion.
        DeviceSetupTask(service, o2.o_2("uuid-1"), "push-1", "wrong", 0).run()
        TaggedTask(0, service, "wrong").run()
        assertEquals(mapOf(9501 to "VIB Alert — Connexion en cours…"), shown(app))
        service.onDestroy()
    }

    @Test
    fun alertsOnceForEachNewTopId(): Unit = Backend("secret", """[{"id": 3}, {"id": 7, "title": "T", "body": "B", "payload": {"title": "P", "zone": 2}}]""").use { backend ->
        val service = Robolectric.buildService(MonitoringService::class.java).create().get().apply { backendUrl = backend.url }
        val poll = TaggedTask(0, service, "secret")
        poll.run()
        // Of ids 3 and 7 only 7 is shown, with the payload's title P replacing T and its zone kept
        // as the string extra "2".
        assertEquals(mapOf(7 to "P — B"), shown(app))
        assertEquals("2", nm.activeNotifications[0].notification.extras.getString("zone"))
        nm.cancelAll()
        poll.run()
        assertTrue(shown(app).isEmpty())
        backend.file.writeText("""[{"id": 8}]""")
        poll.run()
        // Alert 8 has no title or body, so the defaults Sentinel and Alerte urgente appear.
        assertEquals(mapOf(8 to "Sentinel — Alerte urgente"), shown(app))
        nm.cancelAll()
        backend.file.writeText("[]")
        poll.run()
        assertTrue(shown(app).isEmpty())
    }
}
